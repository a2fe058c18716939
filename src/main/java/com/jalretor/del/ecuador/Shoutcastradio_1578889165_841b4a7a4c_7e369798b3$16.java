/*
 * Callback for a track-info lookup that replaces the activity's track fields with the item's URL
 * and image plus the returned artist, album and genre. It then swaps the progress dialog for the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$16 implements TrackInfoCallback {
    final Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 outer;
    final AudioItem item;

    Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$16(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.clearTrackState(outer);
        outer.trackUrl = item.url;
        // A null info still shows the dialog, with artist, album and genre blanked to empty
        // strings.
        if (info != null) {
            outer.trackArtist = info.artist;
            outer.trackAlbum = info.album;
            outer.trackGenre = info.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackExtra = "";
        outer.trackImage = item.imageUrl;
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.refreshTrackDisplay(outer);
        outer.hasTrackInfo = true;
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.prepareTrackDialog(outer);
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

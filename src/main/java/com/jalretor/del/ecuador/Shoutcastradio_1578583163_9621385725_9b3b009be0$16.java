/*
 * Callback for a track-info lookup on one AudioItem. It closes the progress dialog, stops the
 * lookup and fills the outer activity's info fields from the item and the result, then refreshes
 * the controls and shows the track info dialog. A null TrackInfo still shows the dialog, with
 * song, artist and album set to empty strings. infoExtra is always cleared, and infoDetails comes
 * from the item description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578583163_9621385725_9b3b009be0$16 implements TrackInfoCallback {
    private final AudioItem item;
    private final Shoutcastradio_1578583163_9621385725_9b3b009be0 outer;

    Shoutcastradio_1578583163_9621385725_9b3b009be0$16(Shoutcastradio_1578583163_9621385725_9b3b009be0 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        outer.infoTitle = this.item.title;
        if (info != null) {
            outer.infoSong = info.title;
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
        } else {
            outer.infoSong = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoExtra = "";
        outer.infoDetails = this.item.description;
        this.outer.applyTrackInfo();
        outer.trackInfoRequested = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

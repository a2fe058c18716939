/*
 * Callback for a track info lookup: it closes the progress dialog, stops the lookup, fills the
 * activity's track fields from the result and the captured item, applies them, and then opens the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$16 implements TrackInfoCallback {
    final Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity;
    final AudioItem item;

    Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$16(Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.trackTitle = item.title;
        // A null result still opens the dialog with artist, album and year blank; the title and
        // description always come from the item, and the comment is always cleared.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackYear = trackInfo.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

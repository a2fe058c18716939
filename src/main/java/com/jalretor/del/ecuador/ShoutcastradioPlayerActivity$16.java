/*
 * Callback that turns a track-info lookup result for one audio item into the activity's track
 * fields and opens the track info dialog, after closing the progress dialog and cancelling the
 * pending request.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback {
    final ShoutcastradioPlayerActivity activity;
    final AudioItem item;

    ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity activity,
            AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.cancelTrackInfoRequest();
        activity.trackTitle = item.title;
        // A null result still shows the dialog, with artist, album and details left blank; title
        // and URL always come from the item, and the genre fills the details field.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackDetails = trackInfo.genre;

        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackDetails = "";
        }
        activity.trackComment = "";
        activity.trackUrl = item.url;
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.dismissPopups();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

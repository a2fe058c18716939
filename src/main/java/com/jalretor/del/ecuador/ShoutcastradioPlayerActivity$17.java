/*
 * Runnable that shows the track info dialog for one audio item with only its title and URL filled
 * in, after removing the progress dialog and cancelling the pending lookup.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
    final ShoutcastradioPlayerActivity activity;
    final AudioItem item;

    ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity activity,
            AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.cancelTrackInfoRequest();
        // Popups are dismissed here before the fields change, whereas the result callback
        // dismisses them after setting trackInfoReady.
        activity.dismissPopups();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackDetails = "";
        activity.trackComment = "";
        activity.trackUrl = item.url;
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

package com.jalretor.del.ecuador;

/**
 * Removes the 'getting info' dialog and shows the track info
 * dialog without any received info.
 */
final class ShoutcastradioActivity$17 implements Runnable {

    final AudioItem item;

    ShoutcastradioActivity$17(
            ShoutcastradioActivity activity, AudioItem item) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 3 is the 'getting info' dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Same steps as with received info, but every info field is an empty string.
        activity.clearTrackInfoDialogVariables();
        activity.removeNotifications();
        // Only the title and location come from the item.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoComment = "";
        activity.trackInfoLocation = item.location;
        activity.initTrackInfoDialogStrings();
        activity.isTrackInfoDialogShowing = true;
        // 2 is the track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final ShoutcastradioActivity activity;
}

/*
 * Handles the arrival of track info for an audio item. It closes the progress dialog and fills the
 * activity's track info fields from the item and the received info. It then marks the dialog as
 * showing, removes notifications and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Removes the 'getting info' dialog and shows the track info
 * dialog with the received info.
 */
final class ShoutcastradioActivity$16 implements
        TrackInfoCallback {

    final AudioItem item;

    ShoutcastradioActivity$16(
            ShoutcastradioActivity activity, AudioItem item) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // 3 is the 'getting info' dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfoDialogVariables();
        activity.trackInfoTitle = item.title;
        // A null info still opens the dialog: artist, album and genre become empty strings, and
        // the title and location come from the item alone.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoGenre = info.genre;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoLocation = item.location;
        activity.initTrackInfoDialogStrings();
        activity.isTrackInfoDialogShowing = true;
        activity.removeNotifications();
        // 2 is the track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final ShoutcastradioActivity activity;
}

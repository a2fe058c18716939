/*
 * Runnable that opens the track-info dialog for one item with no tag data. It closes the progress
 * dialog, resets and prepares the dialog, and blanks title, artist, album and info. It keeps only
 * the item's title and URL, fills the fields, then shows the dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(
            final PlayerActivity activity,
            final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        PlayerActivity.resetTrackInfo(activity);
        // Unlike the info callback, prepareTrackDialog runs here before the fields are set and
        // before showTrackDialog becomes true.
        PlayerActivity.prepareTrackDialog(activity);
        activity.dialogItemTitle = item.title;
        activity.dialogTitle = "";
        activity.dialogArtist = "";
        activity.dialogAlbum = "";
        activity.dialogInfo = "";
        activity.dialogUrl = item.url;
        PlayerActivity.fillTrackFields(activity);
        activity.showTrackDialog = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

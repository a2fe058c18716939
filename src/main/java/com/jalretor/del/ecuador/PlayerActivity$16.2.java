/*
 * Callback that turns fetched track info for one item into the track-info dialog. It removes the
 * progress dialog, resets the activity's track fields, and fills in the item's title and URL. It
 * then fills title, artist and album from the info, or empty strings when the info is null, and
 * shows the dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$16(
            final PlayerActivity activity,
            final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        PlayerActivity.resetTrackInfo(activity);
        activity.dialogItemTitle = item.title;
        // A null result still opens the dialog, with blank tag fields and the item's own title and
        // URL.
        if (trackInfo != null) {
            activity.dialogTitle = trackInfo.title;
            activity.dialogArtist = trackInfo.artist;
            activity.dialogAlbum = trackInfo.album;
        } else {
            activity.dialogTitle = "";
            activity.dialogArtist = "";
            activity.dialogAlbum = "";
        }
        activity.dialogInfo = "";
        activity.dialogUrl = item.url;
        PlayerActivity.fillTrackFields(activity);
        activity.showTrackDialog = true;
        PlayerActivity.prepareTrackDialog(activity);
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

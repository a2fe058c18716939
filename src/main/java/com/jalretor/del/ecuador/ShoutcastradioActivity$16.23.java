/*
 * When track info arrives, closes the progress dialog and stops the lookup, fills the activity's
 * info fields from the result (blank strings when it is null, and always a blank comment) together
 * with the item's title and URL, then refreshes the controls and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoItemTitle = audioItem.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoTitle = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemUrl = audioItem.url;
        activity.applyTrackInfo();
        activity.infoDialogShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

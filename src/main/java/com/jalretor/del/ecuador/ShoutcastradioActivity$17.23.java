/*
 * Fallback that shows the track info dialog with no lookup result: it closes the progress dialog,
 * stops the lookup, refreshes controls, blanks artist, title, album and comment, sets the item's
 * title and URL, then shows the dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoItemTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemUrl = audioItem.url;
        activity.applyTrackInfo();
        activity.infoDialogShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

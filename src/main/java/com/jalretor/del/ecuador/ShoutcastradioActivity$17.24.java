/*
 * Runnable that ends a track-info lookup without lookup data: it closes the progress dialog, keeps
 * only the item's title and URL, saves the blank artist, album, genre and comment, and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.stopTrackInfoLookup(activity);
        ShoutcastradioActivity.updateTrackInfoViews(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        ShoutcastradioActivity.saveTrackInfo(activity);
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fallback that closes the progress dialog and cancels the request, then shows the track-info
 * dialog with only the item's title and description. The artist, album, genre and comment fields
 * are blank, as they are when no track info is returned.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity,
                              AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoRequest();
        this.activity.refreshMenu();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runs when no track info can be shown for an item: it fills the activity's info fields with the
 * item's title and URL and blanks the rest, then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Unlike ShoutcastradioActivity$16, refreshControls runs here before the info fields are
        // assigned.
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        // Track title, artist, album and comment are all blanked, so the dialog shows only what
        // comes from the item.
        this.activity.infoTrackTitle = "";
        this.activity.infoTrackArtist = "";
        this.activity.infoTrackAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoAvailable = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

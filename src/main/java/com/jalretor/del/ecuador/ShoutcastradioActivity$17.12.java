/*
 * Shows the track-info dialog without any lookup results. It closes the progress dialog, stops the
 * lookup and its pending callbacks, and fills only the item's title and description, leaving every
 * other info field blank.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final AudioItem item;
    final ShoutcastradioActivity host;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this.host = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.host.stopTrackInfoLookup();
        // Callbacks are removed here before the fields are set, so no late lookup result can
        // overwrite them.
        this.host.removeTrackInfoCallbacks();
        this.host.infoTitle = this.item.title;
        this.host.infoArtist = "";
        this.host.infoAlbum = "";
        this.host.infoGenre = "";
        this.host.infoComment = "";
        this.host.infoDescription = this.item.description;
        this.host.refreshTrackInfo();
        this.host.trackInfoRequested = true;
        this.host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for an item with nothing to look up: station title and description,
 * with empty artist, album, genre and comment.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578971783_344ddd7cc7_9631337692$17 implements Runnable {
    final Shoutcastradio_1578971783_344ddd7cc7_9631337692 owner;
    final AudioItem item;

    Shoutcastradio_1578971783_344ddd7cc7_9631337692$17(Shoutcastradio_1578971783_344ddd7cc7_9631337692 target, AudioItem audioItem) {
        this.owner = target;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Cancels any earlier lookup and its timeout, since none was started for this item.
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        owner.dialogTitle = item.title;
        owner.dialogArtist = "";
        owner.dialogAlbum = "";
        owner.dialogGenre = "";
        owner.dialogComment = "";
        owner.dialogDescription = item.description;
        owner.applyTrackInfo();
        owner.trackInfoDialogShown = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Opens the same info dialog as a lookup with no result, showing the item title and file with
 * empty track fields. It closes the progress dialog and stops the lookup first.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$17 implements Runnable {
    final Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner;
    final AudioItem item;

    Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$17(
            Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner,
            AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // This matches onTrackInfo with a null result, except that refreshControls runs before the
        // info fields are filled rather than after.
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        // The item's title and url are still filled in, so the dialog identifies the item even
        // without track data.
        owner.infoItemTitle = item.title;
        owner.infoTrackTitle = "";
        owner.infoTrackArtist = "";
        owner.infoTrackAlbum = "";
        owner.infoTrackExtra = "";
        owner.infoItemFile = item.url;
        owner.applyTrackInfo();
        owner.infoDialogRequested = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for one audio item without looked-up details, using only the item's
 * title and image.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$17
        implements Runnable {

    Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$17(Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c shoutcastradio_1578971255_ee4c55d37c_0d7a18385c, AudioItem audioitem) {
        owner = shoutcastradio_1578971255_ee4c55d37c_0d7a18385c;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        owner.title = item.title;
        // Blank artist, album and description fields clear whatever an earlier lookup left on
        // owner.
        owner.artist = "";
        owner.album_title = "";
        owner.album_artist = "";
        owner.description = "";
        owner.image_url = item.imageUrl;
        // The fields are set before applyTrackInfo and showDialog read them.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c owner;
}

/*
 * Ends a track-info lookup for one audio item without any lookup data, showing the track-info
 * dialog with only the item's title and description.
 */
package com.jalretor.del.ecuador;

/**
 * Sets the same fields as the null-info branch of $16. Here, though, refreshControls runs before the
 * fields are set rather than after.
 */
final class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$17 implements Runnable {

    final AudioItem item;
    final Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 owner;

    Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$17(Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 activity,
                                                       AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        owner.trackInfoTitle = item.title;
        // All four lookup fields are blanked so that values from an earlier lookup do not reach
        // the dialog.
        owner.trackInfoArtist = "";
        owner.trackInfoSong = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoExtra = "";
        owner.trackInfoDescription = item.description;
        // applyTrackInfo runs only once all six fields hold this item's values.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

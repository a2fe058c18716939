/*
 * Fallback that shows the track-info dialog without lookup data: it closes the progress dialog and
 * stops the lookup, keeps only the item's url and description, and sets title, artist, album and
 * extra to empty strings before applying them.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$17 implements Runnable {
    final Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 owner;
    final AudioItem item;

    Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$17(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        // Here refreshControls runs before the fields are filled and before resolved is set.
        this.owner.refreshControls();
        this.owner.url = item.url;
        this.owner.title = "";
        this.owner.artist = "";
        this.owner.album = "";
        this.owner.extra = "";
        this.owner.description = item.description;
        this.owner.applyTrackInfo();
        this.owner.resolved = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

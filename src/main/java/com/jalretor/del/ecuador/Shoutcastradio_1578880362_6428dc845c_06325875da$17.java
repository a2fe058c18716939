/*
 * Runnable that shows track info for one AudioItem without a lookup result. It closes the progress
 * dialog and stops the lookup, then takes the title and description from the item, empties the
 * other fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880362_6428dc845c_06325875da$17 implements Runnable
{
    final Shoutcastradio_1578880362_6428dc845c_06325875da outer;
    final AudioItem item;
    
    Shoutcastradio_1578880362_6428dc845c_06325875da$17(final Shoutcastradio_1578880362_6428dc845c_06325875da outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same fields as the track info callback, with no lookup result. Here refreshControls runs
        // before the fields are set.
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.refreshControls();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackExtraInfo = "";
        this.outer.trackDescription = this.item.description;
        this.outer.applyTrackInfo();
        // Because this is set after refreshControls, that earlier call sees the value
        // trackInfoReady had before this run.
        this.outer.trackInfoReady = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runnable that ends a track-info lookup without any looked-up data. It dismisses the progress
 * dialog, stops the lookup and fills the info fields with only the item's title and description.
 * It then shows the track info dialog, calling refreshControls before trackInfoReady is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890420_cea89f4772_a877fe096d$17 implements Runnable
{
    final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity;
    final AudioItem item;
    
	Shoutcastradio_1578890420_cea89f4772_a877fe096d$17(final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

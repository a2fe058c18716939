/*
 * Fallback for one item when no track info is available: it closes the progress dialog, stops the
 * lookup and shows the track-info dialog with only the item's title and URL, every other info
 * field blanked. Unlike the lookup callback, it refreshes the controls before the fields and
 * showTrackInfo are set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$17 implements Runnable {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity;
	final AudioItem item;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$17(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity, final AudioItem item) {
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
		this.activity.infoComment = "";
		this.activity.infoUrl = this.item.url;
		this.activity.applyTrackInfo();
		this.activity.showTrackInfo = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

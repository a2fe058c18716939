/*
 * Runnable that shows the track info dialog with only the station title and URL filled in, using
 * blank artist, title, album and comment.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17 implements Runnable {

	final AudioItem item;
	final RadioActivity outer;

	RadioActivity$17 (
		RadioActivity activity,
		AudioItem item
	)
	{
		this.outer = activity;
		this.item = item;
	}

	
	@Override
	public final void run() {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.stopTrackInfoLookup();
		// Controls are refreshed before the fields and trackInfoAvailable are set.
		this.outer.refreshControls();
		this.outer.stationTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackTitle = "";
		this.outer.trackAlbum = "";
		this.outer.trackComment = "";
		this.outer.stationUrl = this.item.url;
		this.outer.applyTrackInfo();
		this.outer.trackInfoAvailable = true;
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

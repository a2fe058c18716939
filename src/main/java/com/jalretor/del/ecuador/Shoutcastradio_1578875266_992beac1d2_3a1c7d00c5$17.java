/*
 * Fallback that shows the track-info dialog with only the item's title and URL and leaves artist,
 * album, genre and comment empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17 implements Runnable {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity;
	/* synthetic */ final AudioItem item;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		// refreshControls runs before trackInfoShown is set, so the controls are refreshed while
		// the flag still holds its earlier value.
		this.activity.refreshControls();
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoGenre = "";
		this.activity.trackInfoComment = "";
		this.activity.trackInfoUrl = this.item.url;
		this.activity.applyTrackInfo();
		this.activity.trackInfoShown = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

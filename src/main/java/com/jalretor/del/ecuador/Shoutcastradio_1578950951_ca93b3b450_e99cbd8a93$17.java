/*
 * Fallback that fills the owner's track fields with blanks plus the item's URL and duration, then
 * shows the track-info dialog, as the info callback does with a null result.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$17 implements Runnable {
	final Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner;
	final AudioItem item;
	
	Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$17(
			Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner,
			AudioItem item) {
		this.owner = owner;
		this.item = item;
		}
	@Override
	public final void run() {
		// 3 is the progress dialog, 2 the track info dialog
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		// Unlike the callback, controls are refreshed here before the fields are filled and
		// trackInfoReady is set.
		owner.refreshControls();
		owner.trackUrl = item.url;
  
		owner.trackAlbum = "";
		owner.trackTitle = "";
		owner.trackArtist = "";
		owner.trackCoverUrl = "";
		owner.trackDuration = item.duration;
		owner.applyTrackInfo();
		owner.trackInfoReady = true;

		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

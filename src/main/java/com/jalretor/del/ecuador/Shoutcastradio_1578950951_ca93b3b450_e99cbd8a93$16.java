/*
 * Callback for a track-info lookup on one item. It closes the progress dialog and stops the
 * lookup. It then fills the owner's track fields from the result, using empty strings when the
 * result is null, adds the item's URL and duration, applies them and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$16 implements TrackInfoCallback {
	final Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner;
	final AudioItem item;
	
	Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$16(
			Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner,
			AudioItem item) {
		this.owner = owner;
		this.item = item;
		}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// 3 is the progress dialog, 2 the track info dialog
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.trackUrl = item.url;
 
		if (trackInfo != null) {
			owner.trackAlbum = trackInfo.album;
			owner.trackTitle = trackInfo.title;
			owner.trackArtist = trackInfo.artist;
		} else {
			owner.trackAlbum = "";
			owner.trackTitle = "";
			owner.trackArtist = "";
		}
		
		// The cover URL is cleared on both paths, so it never carries over from a previous track.
		owner.trackCoverUrl = "";
		owner.trackDuration = item.duration;
		owner.applyTrackInfo();

		// Set before refreshControls and showDialog, so both run with the info already marked
		// ready.
		owner.trackInfoReady = true;

		owner.refreshControls();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
 }

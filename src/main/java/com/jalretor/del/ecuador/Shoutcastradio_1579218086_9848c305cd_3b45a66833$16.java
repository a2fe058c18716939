/*
 * Runs when track info for audioItem arrives. It closes the progress dialog, stops the lookup,
 * fills the activity's info fields from trackInfo and audioItem, then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for audioItem and swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$16 implements TrackInfoCallback {
	final AudioItem audioItem;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 outer;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$16(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 outer, final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.stopTrackInfoLookup();
		this.outer.infoName = this.audioItem.title;
		// A null trackInfo sets artist, title and album to empty strings, so the previous item's
		// values are overwritten.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoTitle = trackInfo.title;
			this.outer.infoAlbum = trackInfo.album;
		}
		else {
			this.outer.infoArtist = "";
			this.outer.infoTitle = "";
			this.outer.infoAlbum = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.audioItem.description;
		// The fields are applied and trackInfoReady is set before refreshControls runs and before
		// the dialog is shown.
		this.outer.applyTrackInfo();
		this.outer.trackInfoReady = true;
		this.outer.refreshControls();
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

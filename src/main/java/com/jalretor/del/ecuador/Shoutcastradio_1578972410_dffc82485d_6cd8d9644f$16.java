/*
 * Handles a finished track-info lookup for one item: it closes the progress dialog, stops the
 * lookup, fills the activity's info fields and opens the track-info dialog. Title and URL always
 * come from the item and the comment is always blank; artist, album and genre come from the
 * result, or are set to empty strings when it is null, so no values from an earlier track remain.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$16 implements TrackInfoCallback {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity;
	final AudioItem item;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$16(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.infoTitle = this.item.title;
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoGenre = trackInfo.genre;
		}
		else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoUrl = this.item.url;
		this.activity.applyTrackInfo();
		this.activity.showTrackInfo = true;
		this.activity.refreshControls();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

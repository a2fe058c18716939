/*
 * Fills the activity's track fields for one item from a lookup result, clearing artist, album and
 * genre when the result is null, and then shows the track info dialog. The progress dialog is
 * removed and the lookup stopped first, and the fields are applied before refreshControls and
 * showDialog run.
 */
package com.jalretor.del.ecuador;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

	TrackInfoLoadedCallback(ShoutcastradioActivity activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.stopTrackInfoLookup();
		this.outer.trackTitle = item.title;
		if (result != null) {
			this.outer.trackArtist = result.artist;
			this.outer.trackAlbum = result.album;
			this.outer.trackGenre = result.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		this.outer.trackComment = "";
		this.outer.trackLocation = item.location;
		this.outer.applyTrackInfo();
		this.outer.trackInfoReady = true;
		this.outer.refreshControls();
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
}

	/** the activity that shows the track info */
	final ShoutcastradioActivity outer;
	/** the item whose track info is shown */
	private final AudioItem item;
}

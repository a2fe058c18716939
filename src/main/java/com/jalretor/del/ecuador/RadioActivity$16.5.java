/*
 * Fills the activity's track fields from a track info lookup, blanks them when none came back, and
 * replaces the progress dialog with the track info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16 implements TrackInfoCallback {

	final AudioItem item;
	final RadioActivity outer;

	RadioActivity$16(
		RadioActivity activity,
		AudioItem item
	)
	{
		this.outer = activity;
		this.item = item;
	}

	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.stopTrackInfoLookup();
		// Station title and URL come from the captured item, whether or not info was found.
		this.outer.stationTitle = this.item.title;

		if (info != null) {
			this.outer.trackArtist = info.artist;
			this.outer.trackTitle = info.title;
			this.outer.trackAlbum = info.album;
		}
		else {
			this.outer.trackArtist = "";
			this.outer.trackTitle = "";
			this.outer.trackAlbum = "";
		}

		// The comment is always blank, since TrackInfo supplies no comment here.
		this.outer.trackComment = "";
		this.outer.stationUrl = this.item.url;
		this.outer.applyTrackInfo();
		this.outer.trackInfoAvailable = true;
		this.outer.refreshControls();
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

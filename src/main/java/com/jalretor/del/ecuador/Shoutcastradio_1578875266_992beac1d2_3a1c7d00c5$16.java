/*
 * Handles a finished track-info lookup by closing the progress dialog, stopping the lookup,
 * filling the activity's trackInfo fields and opening the track-info dialog. Title and URL always
 * come from the item, and the comment is always empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$16 implements TrackInfoCallback {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity;
	/* synthetic */ final AudioItem audioItem;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$16(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo ti) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.trackInfoTitle = this.audioItem.title;
		// A null result leaves artist, album and genre as empty strings.
		if (ti != null) {
			this.activity.trackInfoArtist = ti.artist;
			this.activity.trackInfoAlbum = ti.album;
			this.activity.trackInfoGenre = ti.genre;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoGenre = "";
		}
		this.activity.trackInfoComment = "";
		this.activity.trackInfoUrl = this.audioItem.url;
		this.activity.applyTrackInfo();
		// trackInfoShown is set before refreshControls, so the refreshed controls already treat
		// the info as shown.
		this.activity.trackInfoShown = true;
		this.activity.refreshControls();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Handles a finished track-info lookup for one audio item: it closes the progress dialog, stops
 * the lookup, fills the activity's info fields, then applies them, refreshes the controls and
 * shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$16(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity, final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.infoTitle = this.audioItem.title;
		// Title and description always come from the audio item; a null result leaves artist,
		// track and album as empty strings.
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoTrack = trackInfo.title;
			this.activity.infoAlbum = trackInfo.album;
		}
		else {
			this.activity.infoArtist = "";
			this.activity.infoTrack = "";
			this.activity.infoAlbum = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.audioItem.description;
		this.activity.applyTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.refreshControls();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

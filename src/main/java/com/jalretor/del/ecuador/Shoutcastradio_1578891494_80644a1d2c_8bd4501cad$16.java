/*
 * Receives track info for one audio item. It closes the progress dialog and stops the lookup, then
 * fills the activity's info fields and shows the track-info dialog. The title and URL always come
 * from the item; artist, album and genre come from the result, or are empty when it is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$16 implements TrackInfoCallback {
	
	Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$16(final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity,
			final com.jalretor.del.ecuador.AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	
	@Override
	public final void onTrackInfo(final com.jalretor.del.ecuador.TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = audioItem.title;
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = audioItem.url;
				
		activity.applyTrackInfo();
		// infoReady is set after applyTrackInfo and before refreshControls, so the controls are
		// refreshed with the info already in place.
		activity.infoReady = true;
		
		activity.refreshControls();
						
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
	
	private final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity;
	private final com.jalretor.del.ecuador.AudioItem audioItem;

}

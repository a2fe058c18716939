/*
 * Receives fetched metadata for one audio item and copies it into the owning player's track
 * fields, then opens the track-info dialog. The progress dialog and indicator are cleared first. A
 * null result blanks artist, album and genre instead of failing.
 */
package com.jalretor.del.ecuador;

final class LoadResultListener implements TrackInfoCallback {

	final PlayerActivity owner;
	final AudioItem item;
	
	LoadResultListener( final PlayerActivity owner, final AudioItem item ){
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.dismissTrackInfoProgressIndicator();
		owner.trackTitle = item.title;
		
		if( trackInfo != null ){
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		
		owner.trackDetails = "";
		owner.trackUrl = item.url;
		owner.hideProgressView();
		// The flag is set before setTrackInfoSimplified and showDialog, so both see the info as
		// loaded.
		owner.trackInfoLoaded = true;
		owner.setTrackInfoSimplified();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
}

/*
 * Runnable that shows the track-info dialog for an item without fetched metadata. It clears the
 * progress dialog and indicator, takes the title and URL from the item, and blanks artist, album,
 * genre and details. It marks the info as loaded before the dialog opens.
 */
package com.jalretor.del.ecuador;

final class ShowLoadedTrackRunnable implements Runnable {

	final PlayerActivity owner;
	final AudioItem item;
	
	ShowLoadedTrackRunnable( final PlayerActivity owner, AudioItem item ){
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.dismissTrackInfoProgressIndicator();
		owner.setTrackInfoSimplified();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackDetails = "";
		owner.trackUrl = item.url;
		owner.hideProgressView();
		owner.trackInfoLoaded = true;
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
}

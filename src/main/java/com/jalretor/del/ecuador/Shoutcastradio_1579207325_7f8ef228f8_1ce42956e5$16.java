package com.jalretor.del.ecuador;

/** 
 * Track info callback run after track info for the audio item has been fetched.
 * 
 * <p>It stores the track details (using empty values if no track info was retrieved), 
 * updates the player and shows the audio player dialog.
 * 
 */
final class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$16 
implements TrackInfoCallback {

	final Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$16(Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer, AudioItem audioItem) {
		
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	/** 
	 * The callback that runs after track info has been fetched.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		
		// Dialog 3 is removed and the old player released before the new track's details are
		// stored.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		
		outer.releasePlayer();
		
		outer.trackName = audioItem.title;
		
		// Unless an error occured while fetching track info
		if(trackInfo != null ) {
			
			outer.trackArtist = trackInfo.artist;
			outer.trackTitle = trackInfo.title;
			outer.trackAlbum = trackInfo.album;
				
		} else {
			
			outer.trackArtist = "";
			outer.trackTitle = "";
			outer.trackAlbum = "";
		}
		
		// The comment is always cleared, whether or not track info was found.
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		
		outer.updateTrackViews();
		
		outer.autoTransition = true;
		
		// Controls are reset after the track fields and autoTransition are set, unlike the
		// runnable for missing track info.
		outer.resetPlayerControls();
		
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

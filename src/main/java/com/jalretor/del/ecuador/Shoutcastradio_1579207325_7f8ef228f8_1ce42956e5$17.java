package com.jalretor.del.ecuador;

/**
 * Runnable used when track info for the audio item could not be retrieved.
 * <br><br>It stores the track details with empty track info, updates the player and shows 
 * the audio player dialog.
 * 
 */
final class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$17 implements Runnable {

	final Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$17(Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer, AudioItem audioItem) {
		
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	/** The method that runs when track info could not be retrieved. */
	@Override
	public final void run() {
		
		// Leaves the same state as the track-info callback with null info, except that controls
		// are reset before the fields are set.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		
		outer.releasePlayer();
		
		outer.resetPlayerControls();
		
		outer.trackName = audioItem.title;
		// No track info exists on this path, so artist, title, album and comment are all cleared.
		outer.trackArtist = "";
		outer.trackTitle = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.updateTrackViews();
		outer.autoTransition = true;
		
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

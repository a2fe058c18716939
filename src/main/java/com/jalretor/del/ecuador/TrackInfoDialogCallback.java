/*
 * Fills the activity's track fields from a lookup result for one item, then shows the track info
 * dialog; title and description always come from the item itself.
 */
package com.jalretor.del.ecuador;

final class TrackInfoDialogCallback
	implements TrackInfoCallback
{
	final AudioContentActivity outer;
	final AudioItem audioItem;
	
	TrackInfoDialogCallback(AudioContentActivity
			paramAudioContentActivity, AudioItem paramAudioItem)
	{
		outer = paramAudioContentActivity;
		audioItem = paramAudioItem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.trackTitle = audioItem.title;
		// A null result still opens the dialog, with artist, album and genre blanked instead.
		if (info != null) {
			outer.trackArtist = info.artist; 
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

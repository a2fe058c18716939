/*
 * Shows the track info dialog for an item using only its own title and description, after closing
 * the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class ShowTrackDialogTask implements Runnable
{
	final AudioContentActivity outer;
	final AudioItem audioItem;
	
	ShowTrackDialogTask(AudioContentActivity
			paramAudioContentActivity, AudioItem paramAudioItem)
	{
		outer = paramAudioContentActivity;
		audioItem = paramAudioItem;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.trackTitle = audioItem.title;
		// No lookup result is used here, so artist, album, genre and comment are cleared rather
		// than left over from an earlier track.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

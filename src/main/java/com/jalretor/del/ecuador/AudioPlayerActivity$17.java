/*
 * Shows the track info dialog for one audio item without fetched details. It closes the progress
 * dialog, blanks every field except the item's title and description, and refreshes the view. It
 * calls notifyTrackChanged before those fields are assigned.
 */
package com.jalretor.del.ecuador;

final class AudioPlayerActivity$17 implements Runnable
{
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$17(AudioPlayerActivity outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.clearTrackInfo();
		outer.notifyTrackChanged();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackDuration = "";
		outer.trackDescription = item.description;
		outer.updateTrackView();
		outer.trackInfoAvailable = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

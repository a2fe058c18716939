/*
 * Fills the activity's track fields for one audio item once track info arrives, then refreshes the
 * view, marks the info available, calls notifyTrackChanged and shows the track info dialog. The
 * title and description always come from the item, and the duration is always blank.
 */
package com.jalretor.del.ecuador;

final class AudioPlayerActivity$16 implements TrackInfoCallback
{
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$16(AudioPlayerActivity outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.clearTrackInfo();
		outer.trackTitle = item.title;

		if (track != null)
		{
			// Populate track info
			outer.trackArtist = track.artist;
			outer.trackAlbum = track.album;
			outer.trackGenre = track.genre;
		}
		else
		{
			// A null TrackInfo still opens the dialog, with blank artist, album and genre.
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}

		outer.trackDuration = "";
		outer.trackDescription = item.description;
		outer.updateTrackView();
		outer.trackInfoAvailable = true;
		outer.notifyTrackChanged();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

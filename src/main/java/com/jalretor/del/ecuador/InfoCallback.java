/*
 * Receives the result of a track-info lookup for one AudioItem and fills the activity's info
 * fields from it. Title and URL always come from the item. Artist, album and genre come from the
 * track, or are blanked when the track is null.
 */
package com.jalretor.del.ecuador;

final class InfoCallback implements TrackInfoCallback
{
	final Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity;
	final AudioItem item;

	InfoCallback (Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo (TrackInfo track)
	{
		activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLoading ();
		activity.infoTitle = item.title;
		if (track != null)
		{
			activity.infoArtist = track.artist;
			activity.infoAlbum = track.album;
			activity.infoGenre = track.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		// The dialog content is refreshed before showDialog so the dialog opens with these values,
		// and trackInfoShown is set before refreshControls runs.
		activity.updateTrackInfoDialog ();
		activity.trackInfoShown = true;
		activity.refreshControls ();
		activity.showDialog (StationActivity.DIALOG_TRACK_INFO);
	}
}

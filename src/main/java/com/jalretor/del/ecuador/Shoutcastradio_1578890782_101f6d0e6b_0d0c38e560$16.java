/*
 * Completes a track-info lookup for one audio item. It closes the progress dialog, stops the
 * lookup and fills the activity's track fields, taking title and URL from the item and artist,
 * album and genre from the details, with empty strings when details are null. It then applies the
 * fields, marks the info as requested, refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$16 implements TrackInfoCallback
{
	Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$16(Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackDetails)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();

    	activity.trackTitle = audioItem.title;

		if (trackDetails != null)
		{
    		activity.trackArtist = trackDetails.artist;
    		activity.trackAlbum = trackDetails.album;
	    	activity.trackGenre = trackDetails.genre;
		} else
		{
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}

		activity.trackComment = "";
		activity.trackUrl = audioItem.url;

		activity.applyTrackInfo();
		activity.trackInfoRequested = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

	final Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity;
	final AudioItem audioItem;
}

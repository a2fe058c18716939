/*
 * Fallback for a track-info lookup on one audio item: it closes the progress dialog, stops the
 * lookup and shows the track-info dialog with only the item's title and URL, clearing every other
 * track field to an empty string.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$17
    implements Runnable
{
	Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$17(Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	/**
	 * Same end state as the details callback with null details, except refreshControls runs before the
	 * fields are set.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();

    	activity.trackTitle = audioItem.title;

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackUrl = audioItem.url;

		activity.applyTrackInfo();
		// trackInfoRequested is set only after applyTrackInfo, and the dialog is shown last, once
		// all the fields hold their values.
		activity.trackInfoRequested = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	final Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity;
	final AudioItem audioItem;
}

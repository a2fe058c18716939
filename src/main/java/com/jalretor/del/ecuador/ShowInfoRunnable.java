/*
 * Shows the track-info dialog using only what the AudioItem itself holds. After closing the
 * progress dialog and stopping loading, it takes title and URL from the item and blanks artist,
 * album, genre and comment. It then refreshes the dialog content before opening it.
 */
package com.jalretor.del.ecuador;

final class ShowInfoRunnable implements Runnable
{
	final Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity;
	final AudioItem item;

	ShowInfoRunnable (Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run ()
	{
		activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLoading ();
		activity.refreshControls ();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.updateTrackInfoDialog ();
		activity.trackInfoShown = true;
		activity.showDialog (StationActivity.DIALOG_TRACK_INFO);
	}
}

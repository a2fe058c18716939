/*
 * Opens the track info dialog for one audio item without any fetched metadata. After closing the
 * progress dialog and cancelling the request, it fills in only the item's title and description
 * and sets every other info field to blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890300_cd42d73142_b30d5920b0$17
	implements Runnable
{

	Shoutcastradio_1578890300_cd42d73142_b30d5920b0$17(Shoutcastradio_1578890300_cd42d73142_b30d5920b0 shoutcastradioactivity, AudioItem audioitem)
	{
		this.activity = shoutcastradioactivity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.cancelTrackInfoRequest();
		this.activity.refreshViews();
		this.activity.infoTitle = item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = item.description;
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	final Shoutcastradio_1578890300_cd42d73142_b30d5920b0 activity;
	final AudioItem item;
}

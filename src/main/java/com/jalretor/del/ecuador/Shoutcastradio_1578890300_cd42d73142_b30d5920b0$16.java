/*
 * Handles the answer to a track-info request for one audio item. It closes the progress dialog,
 * cancels the pending request, fills the activity's info fields from the item and the returned
 * TrackInfo, and then refreshes the activity and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890300_cd42d73142_b30d5920b0$16 implements TrackInfoCallback
{

	final Shoutcastradio_1578890300_cd42d73142_b30d5920b0 activity;
	final AudioItem item;

	Shoutcastradio_1578890300_cd42d73142_b30d5920b0$16(Shoutcastradio_1578890300_cd42d73142_b30d5920b0 shoutcastradioactivity, AudioItem audioitem)
	{
		this.activity = shoutcastradioactivity;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.cancelTrackInfoRequest();
		this.activity.infoTitle = item.title;
		// A null TrackInfo still opens the dialog. Artist, album and genre are left blank, and the
		// title and description still come from the item.
		if(trackinfo != null)
		{
			this.activity.infoArtist = trackinfo.artist;
			this.activity.infoAlbum = trackinfo.album;
			this.activity.infoGenre = trackinfo.genre;
		} else
		{
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = item.description;
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.refreshViews();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

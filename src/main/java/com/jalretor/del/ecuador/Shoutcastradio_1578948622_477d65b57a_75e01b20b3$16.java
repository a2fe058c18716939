/*
 * Fills the owner activity's track fields from a TrackInfo lookup for one AudioItem and then shows
 * the track info dialog. The progress dialog is removed and the track state reset first. The
 * station name and URL come from the item. Artist, title and album come from info, or become empty
 * strings when info is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948622_477d65b57a_75e01b20b3$16 implements TrackInfoCallback
{
	final Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner;
	final AudioItem item;

	Shoutcastradio_1578948622_477d65b57a_75e01b20b3$16(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.resetTrackState(owner);
		owner.stationName = item.title;
		if (info != null)
		{
			owner.trackArtist = info.artist;
			owner.trackTitle = info.title;
			owner.trackAlbum = info.album;
		}
		else
		{
			owner.trackArtist = "";
			owner.trackTitle = "";
			owner.trackAlbum = "";
		}
		// Genre is always cleared, because this path never supplies one.
		owner.trackGenre = "";
		owner.stationUrl = item.url;
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.refreshTrackViews(owner);
		// trackInfoReady is set before prepareTrackDialog and showDialog run.
		owner.trackInfoReady = true;
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.prepareTrackDialog(owner);
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

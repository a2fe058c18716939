/*
 * Shows the track info dialog for one AudioItem with the artist, title, album and genre left
 * blank, keeping only the item's title and URL.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948622_477d65b57a_75e01b20b3$17 implements Runnable
{
	final Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner;
	final AudioItem item;

	Shoutcastradio_1578948622_477d65b57a_75e01b20b3$17(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.resetTrackState(owner);
		// Here prepareTrackDialog runs before the fields are filled and before trackInfoReady
		// becomes true. The TrackInfoCallback path prepares only after filling them.
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.prepareTrackDialog(owner);
		owner.stationName = item.title;
		owner.trackArtist = "";
		owner.trackTitle = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.stationUrl = item.url;
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.refreshTrackViews(owner);
		owner.trackInfoReady = true;
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

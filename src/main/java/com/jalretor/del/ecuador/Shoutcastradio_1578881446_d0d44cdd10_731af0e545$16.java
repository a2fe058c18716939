/*
 * Fills the owning activity's track-info fields when a track-info result arrives, then shows the
 * info dialog. The progress dialog is removed and old info cleared first; the captured item
 * supplies title and description, and the result supplies artist, album and details.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578881446_d0d44cdd10_731af0e545$16 implements TrackInfoCallback
{

	final Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.clearTrackInfo(activity);
		activity.infoTitle = item.title;
		// A null result still opens the dialog, with artist, album and details set to empty
		// strings and the comment always empty.
		if (trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoDetails = trackinfo.description;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoDetails = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.prepareTrackInfoDialog(activity);
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1578881446_d0d44cdd10_731af0e545$16(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 owner, AudioItem audioitem)
	{
		activity = owner;
		item = audioitem;
	}
}

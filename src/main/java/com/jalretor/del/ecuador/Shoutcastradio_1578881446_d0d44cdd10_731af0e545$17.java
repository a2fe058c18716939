/*
 * Runnable that shows the track-info dialog using only the item's own title and description,
 * leaving artist, album, details and comment empty, after removing the progress dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578881446_d0d44cdd10_731af0e545$17 implements Runnable
{

	final Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity;
	final AudioItem item;

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.clearTrackInfo(activity);
		// Unlike the callback path, prepareTrackInfoDialog runs here before the fields are filled
		// in and before updateTrackInfo.
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.prepareTrackInfoDialog(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoDetails = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1578881446_d0d44cdd10_731af0e545$17(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 owner, AudioItem audioitem)
	{
		activity = owner;
		item = audioitem;
	}
}

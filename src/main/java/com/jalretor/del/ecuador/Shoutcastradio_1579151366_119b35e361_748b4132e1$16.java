/*
 * Handles the result of a track-info lookup for one audio item. It closes the progress dialog and
 * stops the lookup, then fills the activity's item and track fields, using blank strings when no
 * info arrived. Finally it applies those fields, refreshes the controls and opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151366_119b35e361_748b4132e1$16 implements TrackInfoCallback {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 activity;
	final AudioItem item;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$16(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1, AudioItem audioitem) {
		activity = shoutcastradio_1579151366_119b35e361_748b4132e1;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.itemName = item.title;
		if (trackinfo != null) {
			activity.trackName = trackinfo.title;
			activity.trackArtist = trackinfo.artist;
			activity.trackAlbum = trackinfo.album;
		} else {
			activity.trackName = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		// The link is blanked in both branches, because no link is taken from the TrackInfo.
		activity.trackLink = "";
		activity.itemUrl = item.url;
		// Runs only after every field is set, so it sees either the new values or the blanks.
		activity.applyTrackInfo();
		activity.showInfoDialog = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Callback for one item's track-info lookup. It closes the waiting dialog and stops the lookup,
 * then fills the activity's info fields from the result, or blanks them when the result is null.
 * The item's own title and description are kept in both cases. It then applies the fields, marks
 * info as requested, refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$16
implements TrackInfoCallback
{
	final AudioItem item;
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db activity;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$16(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db, AudioItem audioitem) {
		activity = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoItemTitle = item.title;
		if (trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoTitle = trackinfo.title;
			activity.infoAlbum = trackinfo.album;
		} else
		{
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		// Cleared in both branches, because no comment field is read from the TrackInfo.
		activity.infoComment = "";
		activity.infoItemDescription = item.description;
		activity.applyTrackInfo();
		activity.infoRequested = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Handles the result of a track-info lookup for one AudioItem by closing the progress dialog and
 * stopping the lookup. It then fills the activity's trackInfo fields from the result and the item,
 * refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$16 implements TrackInfoCallback {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$16(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		activity = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackInfoTitle = audioItem.title;
		// A null result still shows the item's title and description, with artist, album and genre
		// blank.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoGenre = trackinfo.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoDescription = audioItem.description;
		activity.applyTrackInfo();
		// The ready flag is set before refreshControls so the controls see the filled-in data.
		activity.trackInfoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Handles a track info lookup result for one audio item. It closes the progress dialog, stops the
 * lookup, fills the activity's track fields from the item and the info, then applies them and
 * opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final 
class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$16 implements TrackInfoCallback {
	private final AudioItem item;
	private final Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity;
	Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$16 (Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = item.title;

		if (info != null) {
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackGenre = info.genre;
		}
		else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;

		activity.applyTrackInfo();
		activity.showingTrackDialog = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

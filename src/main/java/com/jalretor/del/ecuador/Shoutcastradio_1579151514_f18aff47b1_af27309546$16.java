/*
 * Handles the arrival of track information for an audio item: it closes the progress dialog, stops
 * the lookup, fills the activity's track fields and then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

//Synthetic comment -- inner class
final class Shoutcastradio_1579151514_f18aff47b1_af27309546$16 implements TrackInfoCallback {
	final Shoutcastradio_1579151514_f18aff47b1_af27309546 owner;	
	final /* synthetic */ AudioItem audioItem;

	Shoutcastradio_1579151514_f18aff47b1_af27309546$16(
			Shoutcastradio_1579151514_f18aff47b1_af27309546 activity, 
			final AudioItem item) {
		owner = activity;
		audioItem = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.itemTitle = audioItem.title;
		// A null info still shows the dialog, with artist, title and album blanked rather than
		// left over from an earlier track.
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackTitle = info.title;
			owner.trackAlbum = info.album;
		} else {
			owner.trackArtist = "";
			owner.trackTitle = "";
			owner.trackAlbum = "";
		}
		owner.trackDetails = "";
		owner.itemDescription = audioItem.description;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.refreshControls();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

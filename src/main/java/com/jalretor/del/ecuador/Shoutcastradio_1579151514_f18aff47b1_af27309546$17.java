/*
 * Runnable that shows the track-info dialog for an audio item without any track details, after
 * closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

//Synthetic comment -- inner class
final class Shoutcastradio_1579151514_f18aff47b1_af27309546$17 implements Runnable {
	final Shoutcastradio_1579151514_f18aff47b1_af27309546 owner;	
	final /* synthetic */ AudioItem audioItem;

	Shoutcastradio_1579151514_f18aff47b1_af27309546$17(
			Shoutcastradio_1579151514_f18aff47b1_af27309546 activity,
			AudioItem audioItem) {
		owner = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.refreshControls();
		owner.itemTitle = audioItem.title;
		// Every track field is blanked, so the dialog shows only the item's own title and
		// description.
		owner.trackArtist = "";
		owner.trackTitle = "";
		owner.trackAlbum = "";
		owner.trackDetails = "";
		owner.itemDescription = audioItem.description;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

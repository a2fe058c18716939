/*
 * Shows the info dialog without lookup data: it closes the waiting dialog, stops the lookup, takes
 * the title and URL from the item and clears every other info field. refreshControls runs before
 * infoAvailable is set, so the controls are refreshed with the previous flag value.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$17 implements Runnable {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$17(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity, AudioItem audioitem) {
		this.activity = activity;
		audioItem = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoTitle = audioItem.title;
		activity.infoComment = 
                activity.infoGenre = 
                    activity.infoAlbum = 
                        activity.infoArtist = "";
        activity.infoUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.infoAvailable = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Closes the progress dialog and stops the lookup, then shows the track info dialog using only the
 * audio item's title and location, with every station field blank.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17 implements java.lang.Runnable {
    final com.jalretor.del.ecuador.RadioActivity activity;
    final com.jalretor.del.ecuador.AudioItem audioItem;

    RadioActivity$17(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.activity = activity;
	this.audioItem = item;
    }

    @Override
    public final void run() {
	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	activity.stopTrackInfoLookup();
	// Unlike the station callback, this refreshes the controls before infoReady is set.
	activity.refreshControls();
	activity.infoTitle = this.audioItem.title;
	activity.infoName = "";
	activity.infoGenre = "";
	activity.infoDescription = "";
	activity.infoComment = "";
	activity.infoLocation = this.audioItem.location;
	activity.applyTrackInfo();
	activity.infoReady = true;
	activity.showDialog(StationActivity.DIALOG_TRACK_INFO);

	return;
    }
}

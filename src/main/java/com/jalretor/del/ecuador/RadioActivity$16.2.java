/*
 * Callback for a station info lookup. It closes the progress dialog, stops the lookup, fills the
 * activity's info fields from the audio item and the station, and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16 implements com.jalretor.del.ecuador.StationInfoCallback {
    final com.jalretor.del.ecuador.RadioActivity outer;
    final com.jalretor.del.ecuador.AudioItem audioItem;

    RadioActivity$16(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.outer = activity;
	this.audioItem = item;
    }

    @Override
    public final void onStationInfo(com.jalretor.del.ecuador.StationInfo station) {
	outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	outer.stopTrackInfoLookup();
	outer.infoTitle = this.audioItem.title;
	// A null station still shows the dialog, with name, genre and description left blank.
	if (station != null) {
	    outer.infoName = station.name;
	    outer.infoGenre = station.genre;
	    outer.infoDescription = station.description;
	} else {
	    outer.infoName = "";
	    outer.infoGenre = "";
	    outer.infoDescription = "";
	}

	outer.infoComment = "";
	outer.infoLocation = this.audioItem.location;
	outer.applyTrackInfo();
	// infoReady is set after applyTrackInfo and before refreshControls, so the controls are
	// refreshed with the info already marked ready.
	outer.infoReady = true;
	outer.refreshControls();
	outer.showDialog(StationActivity.DIALOG_TRACK_INFO);

	return;
    }
}

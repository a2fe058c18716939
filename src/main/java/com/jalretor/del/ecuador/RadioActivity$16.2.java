package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for one item from the station details, removes dialog 3 and
 * shows dialog 2.
 */
final class RadioActivity$16 implements com.jalretor.del.ecuador.StationInfoCallback {
    final com.jalretor.del.ecuador.RadioActivity this$0;
    final com.jalretor.del.ecuador.AudioItem val$item;

    RadioActivity$16(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.this$0 = activity;
	this.val$item = item;
    }

    @Override
    public final void onStationInfo(com.jalretor.del.ecuador.StationInfo station) {
	this$0.removeDialog(3);
	this$0.stopTrackInfoLookup();
	this$0.infoTitle = this.val$item.title;
	// A null station still shows the dialog. Name, genre and description are blanked, not left
	// over from an earlier item.
	if (station != null) {
	    this$0.infoName = station.name;
	    this$0.infoGenre = station.genre;
	    this$0.infoDescription = station.description;
	} else {
	    this$0.infoName = "";
	    this$0.infoGenre = "";
	    this$0.infoDescription = "";
	}

	this$0.infoComment = "";
	this$0.infoLocation = this.val$item.location;
	this$0.applyTrackInfo();
	this$0.infoReady = true;
	this$0.refreshControls();
	this$0.showDialog(2);

	return;
    }
}

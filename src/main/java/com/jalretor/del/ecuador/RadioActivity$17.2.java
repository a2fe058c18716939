package com.jalretor.del.ecuador;

/**
 * Shows the same info dialog with only the item's title and location. Every station field is
 * cleared so nothing from an earlier item remains.
 */
final class RadioActivity$17 implements java.lang.Runnable {
    final com.jalretor.del.ecuador.RadioActivity this$0;
    final com.jalretor.del.ecuador.AudioItem val$item;

    RadioActivity$17(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.this$0 = activity;
	this.val$item = item;
    }

    @Override
    public final void run() {
	this$0.removeDialog(3);
	this$0.stopTrackInfoLookup();
	this$0.refreshControls();
	this$0.infoTitle = this.val$item.title;
	this$0.infoName = "";
	this$0.infoGenre = "";
	this$0.infoDescription = "";
	this$0.infoComment = "";
	this$0.infoLocation = this.val$item.location;
	this$0.applyTrackInfo();
	this$0.infoReady = true;
	this$0.showDialog(2);

	return;
    }
}

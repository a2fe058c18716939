/*
 * Shows the track-info dialog when no lookup result is available: after it closes the progress
 * dialog and stops the lookup, only the item's title and URL are filled and every other info field
 * is blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$17 implements Runnable {
	         final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 activity;
	         final AudioItem item;

	         Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$17(Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio, final AudioItem item) {
	             this.activity = shoutcastradio;
	             this.item = item;
	         }

	         @Override
	         public final void run() {
	             this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	             // Unlike the listener, refreshControls runs here before the fields are filled, not
	             // after applyTrackInfo.
	             this.activity.stopTrackInfoLookup();
	             this.activity.refreshControls();
	             // The fields left blank are cleared explicitly, so values from an earlier lookup
	             // are not carried into this dialog.
	             this.activity.infoTitle = this.item.title;
	             this.activity.infoArtist = "";
	             this.activity.infoAlbum = "";
	             this.activity.infoGenre = "";
	             this.activity.infoComment = "";
	             this.activity.infoSource = this.item.url;
	             this.activity.applyTrackInfo();
	             this.activity.showingTrackInfo = true;
	             this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	         }
}

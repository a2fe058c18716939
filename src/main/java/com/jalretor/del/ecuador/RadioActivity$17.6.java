/*
 * Fallback for one item when no track info is available: it closes the progress dialog, cancels
 * the request and updates the notification, then shows the info dialog with only the item's title
 * and details, all track fields blank.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17 implements Runnable {
	final RadioActivity outer;
	final AudioItem item;
	
	RadioActivity$17(final RadioActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		outer.cancelTrackInfoRequest();
		outer.updateNotification();

		outer.itemTitle = item.title;

		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.itemDetails = item.details;

		outer.updateTrackInfo();
		outer.trackInfoReady = true;

		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
}

/*
 * Shows the track info dialog without looked-up details: only the item's title and description are
 * filled in, and every other info field is blanked before applyTrackInfo and showDialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

	private final ShoutcastradioActivity outer;
	private final AudioItem item;

	ShoutcastradioActivity$17(ShoutcastradioActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		// Controls are refreshed here, before the info fields change, whereas the callback version
		// refreshes them after.
		outer.refreshControls();
		
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.applyTrackInfo();
		outer.infoDialogShown = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

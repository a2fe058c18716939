/*
 * Falls back to the track info dialog with only the AudioItem's title and description, clearing
 * artist, title, album and details before applyTrackInfo; the lookup dialog is removed and the
 * lookup stopped first.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$17(final ShoutcastradioActivity outer,
			final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	final AudioItem audioItem;

	@Override
	public void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.itemTitle = audioItem.title;
		outer.trackArtist = "";
		outer.trackTitle = "";
		outer.trackAlbum = "";
		outer.trackDetails = "";
		outer.itemDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.trackChanged = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

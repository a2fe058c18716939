/*
 * Ends a track-info lookup for one AudioItem without lookup data, opening the same track-info
 * dialog with only the item's title and URL filled in and the other fields blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$17 implements Runnable {
	final AudioItem item;
	final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 outer;

	Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$17(final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 activity,
	final AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();

		// refreshControls runs here before infoAvailable becomes true.
		outer.refreshControls();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoLocation = item.url;
		outer.applyTrackInfo();
		outer.infoAvailable = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

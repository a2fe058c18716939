/*
 * Runnable that shows the track info dialog for one item without fetched details: artist, title,
 * album and comment are blanked, so only the item's own title and description remain.
 */
package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
	final MainActivity outer;

	final AudioItem item;

	MainActivity$17(MainActivity outer,
			AudioItem aitem) {
		this.outer = outer;
		item = aitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.finishTrackInfoRequest();
		outer.prepareTrackInfoDialog();
		outer.infoItemTitle = item.title;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoItemDescription = item.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Ends a track-info lookup that produced no data by closing the progress dialog, stopping the
 * lookup, and showing the track-info dialog with only the item's title and description and all tag
 * fields blank.
 */
package com.jalretor.del.ecuador;

final class  Shoutcastradio_1578674870_38f3ecf9d5_337b493865$17 implements Runnable {
	
	 Shoutcastradio_1578674870_38f3ecf9d5_337b493865$17(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 outer;
	final AudioItem item;

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.infoItemTitle = item.title;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoItemDescription = item.description;
		outer.applyTrackInfo();
		outer.infoDialogRequested = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

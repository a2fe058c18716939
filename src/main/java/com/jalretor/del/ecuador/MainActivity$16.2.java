/*
 * Handles fetched track info for one item. It closes the progress dialog, ends the pending request
 * and copies the item's title, description and info fields into the activity. Then it shows the
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class MainActivity$16 implements TrackInfoCallback {
	final MainActivity outer;

	final AudioItem item;

	MainActivity$16(MainActivity outer,
			AudioItem aitem) {
		this.outer = outer;
		item = aitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.finishTrackInfoRequest();
		outer.infoItemTitle = item.title;
		// A null result still opens the dialog, with artist, title and album left empty.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoTitle = trackInfo.title;
			outer.infoAlbum = trackInfo.album;
		} else {
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoItemDescription = item.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
		return;
	}
}

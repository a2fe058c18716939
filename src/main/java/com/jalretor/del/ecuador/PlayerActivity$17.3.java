/*
 * Fallback for the track-info lookup: closes the progress dialog, stops the lookup and shows the
 * info dialog with only the item's title and url, every other field empty.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
	final PlayerActivity host;
	final AudioItem item;

	PlayerActivity$17(PlayerActivity host, final AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void run() {
		host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		host.stopTrackInfoLookup();
		host.refreshControls();

		host.infoTitle = item.title;
		host.infoArtist = "";
		host.infoAlbum = "";
		host.infoGenre = "";
		host.infoComment = "";
		host.infoUrl = item.url;

		host.applyTrackInfo();

		host.infoReady = true;

		host.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

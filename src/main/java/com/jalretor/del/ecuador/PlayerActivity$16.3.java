/*
 * Fills the host's track-info fields once a lookup completes, then opens the info dialog. The
 * progress dialog is removed and the lookup stopped first. A null TrackInfo leaves artist, album
 * and genre empty, while title and url always come from the item.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements FetchTrackInfoCallback {
	final PlayerActivity host;
	final AudioItem item;

	PlayerActivity$16(PlayerActivity host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onTrackInfoFetched(TrackInfo trackInfo) {
		host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		host.stopTrackInfoLookup();
		host.infoTitle = item.title;
		if (trackInfo != null) {
			host.infoArtist = trackInfo.artist;
			host.infoAlbum = trackInfo.album;
			host.infoGenre = trackInfo.genre;
		} else {
			host.infoArtist = "";
			host.infoAlbum = "";
			host.infoGenre = "";
		}
		host.infoComment = "";
		host.infoUrl = item.url;
		host.applyTrackInfo();
		host.infoReady = true;
		host.refreshControls();
		host.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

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
		// A null trackInfo still opens dialog 2, with empty artist, album and genre. infoReady is
		// set only after every info field is filled.
		host.removeDialog(3);
		PlayerActivity.access$5200(host);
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
		PlayerActivity.access$5000(host);
		host.infoReady = true;
		PlayerActivity.access$5400(host);
		host.showDialog(2);
	}
}

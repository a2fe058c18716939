/*
 * Callback for a track-info lookup on an AudioItem: closes the progress dialog, fills the outer
 * object's info fields from the result, and then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final  class Shoutcastradio_1579149046_9fec9a9413_206e164244$16 implements TrackInfoCallback {
	final  Shoutcastradio_1579149046_9fec9a9413_206e164244 outer;

	final  AudioItem item;

	Shoutcastradio_1579149046_9fec9a9413_206e164244$16 (final Shoutcastradio_1579149046_9fec9a9413_206e164244 androidRadioOld, final AudioItem paramAudioItem) {
		this.outer=androidRadioOld;
		this.item=paramAudioItem;
	}

	@Override
	public  final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.getTrackInfoAndSendAnalytics();
		this.outer.infoName = this.item.title;
		// A null trackInfo still opens the dialog, with empty title, artist and album.
		if (trackInfo != null) {
			this.outer.infoTitle = trackInfo.title;
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
		} else {
			this.outer.infoTitle = "";
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
		}
		this.outer.infoDetails = "";
		this.outer.infoImageUrl = this.item.imageUrl;
		this.outer.lookupExtrasAndShowInfo();
		// Set only after every info field is written and lookupExtrasAndShowInfo has run.
		this.outer.infoReady = true;
		this.outer.downloadLogoImage();
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Runnable that opens the track-info dialog for an AudioItem with only its title and image filled
 * in, leaving title, artist, album and details empty. It repeats the callback's steps for a null
 * result, except that the logo download starts before the fields are set.
 */
package com.jalretor.del.ecuador;

final  class Shoutcastradio_1579149046_9fec9a9413_206e164244$17 implements Runnable {
	final  Shoutcastradio_1579149046_9fec9a9413_206e164244 outer;

	final  AudioItem item;

	Shoutcastradio_1579149046_9fec9a9413_206e164244$17 (final Shoutcastradio_1579149046_9fec9a9413_206e164244 androidRadioOld, final AudioItem paramAudioItem) {
		this.outer=androidRadioOld;
		this.item=paramAudioItem;
	}

	@Override
	public  final void run() {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.getTrackInfoAndSendAnalytics();
		this.outer.downloadLogoImage();
		this.outer.infoName = this.item.title;
		this.outer.infoTitle = "";
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoDetails = "";
		this.outer.infoImageUrl = this.item.imageUrl;
		this.outer.lookupExtrasAndShowInfo();
		// Set only after every info field is written and lookupExtrasAndShowInfo has run.
		this.outer.infoReady = true;
		this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback {
	final Shoutcastradio_Player this$0;
	final AudioItem audioItem;

	Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		// trackInfo may be null when no details were found. Artist, album and genre then fall back
		// to empty strings, and trackInfoReady is set before showDialog(2).
		this$0.trackTitle = audioItem.title;
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackGenre = trackInfo.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackFile = audioItem.file;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

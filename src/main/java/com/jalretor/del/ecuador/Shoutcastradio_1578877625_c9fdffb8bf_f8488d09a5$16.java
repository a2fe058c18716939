package com.jalretor.del.ecuador;

/**
 * Fills the track info fields for the captured item and then shows dialog 2.
 */
final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$16 implements TrackInfoCallback {
	final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 this$0;

	final AudioItem val$a;

	Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$16(
			Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio, AudioItem audioitem) {
		this.this$0 = shoutcastradio;
		this.val$a = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.infoTitle = this.val$a.title;
		// A null trackInfo leaves artist, album and genre blank instead of keeping the previous
		// item's values.
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoGenre = trackInfo.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoSource = this.val$a.url;
		this.this$0.applyTrackInfo();
		this.this$0.showingTrackInfo = true;
		this.this$0.refreshControls();
		// Fields are set before showDialog(2), so the dialog is built from this item's values.
		this.this$0.showDialog(2);
	}
}

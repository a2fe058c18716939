package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for val$item and swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$16 implements TrackInfoCallback {
	final AudioItem val$item;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$16(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.infoName = this.val$item.title;
		// A null result clears artist, title and album to empty strings, so the dialog never reads
		// null or values left from an earlier item.
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoTitle = trackInfo.title;
			this.this$0.infoAlbum = trackInfo.album;
		}
		else {
			this.this$0.infoArtist = "";
			this.this$0.infoTitle = "";
			this.this$0.infoAlbum = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		this.this$0.applyTrackInfo();
		// trackInfoReady is set after every field is filled and before dialog 2 is shown.
		this.this$0.trackInfoReady = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}
}

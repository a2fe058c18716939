package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$16 implements TrackInfoCallback {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f this$0;
	final AudioItem item;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$16(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity, final AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown. When trackInfo is null, the artist, album
		// and genre fields are blanked so values from an earlier track are not shown.
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.infoTitle = this.item.title;
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoGenre = trackInfo.genre;
		}
		else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		// The comment is always cleared, because TrackInfo supplies no comment.
		this.this$0.infoComment = "";
		this.this$0.infoUrl = this.item.url;
		this.this$0.applyTrackInfo();
		this.this$0.showTrackInfo = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}
}

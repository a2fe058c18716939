package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace this$0;
	final AudioItem val$a;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$16(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity, final AudioItem audioItem) {
		this.this$0 = activity;
		this.val$a = audioItem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is dismissed before dialog 2 is shown with the info fields filled.
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.infoTitle = this.val$a.title;
		// A null result clears artist, track and album so values from an earlier item are not
		// shown.
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoTrack = trackInfo.title;
			this.this$0.infoAlbum = trackInfo.album;
		}
		else {
			this.this$0.infoArtist = "";
			this.this$0.infoTrack = "";
			this.this$0.infoAlbum = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$a.description;
		this.this$0.applyTrackInfo();
		this.this$0.showingTrackInfo = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}
}

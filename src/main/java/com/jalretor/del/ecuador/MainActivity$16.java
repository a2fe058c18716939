package com.jalretor.del.ecuador;

/**
 * Inner class handling track info results
 */
final class MainActivity$16 implements TrackInfoCallback {
	final MainActivity this$0;
	final AudioItem item;
	
	MainActivity$16(
			 MainActivity this$0,
			AudioItem item) { this.this$0 = this$0; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo track) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.infoName = item.title;
		// A null track still shows dialog 2, with empty title, artist and album but the item's
		// name and URL.
		if (track != null)
		{
			this$0.infoTitle = track.title;
			this$0.infoArtist = track.artist;
			this$0.infoAlbum = track.album;
		} else {
			this$0.infoTitle = "";
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
		}
		// The comment is always cleared, never taken from the track.
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		this$0.applyTrackInfo();
		this$0.infoReady = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

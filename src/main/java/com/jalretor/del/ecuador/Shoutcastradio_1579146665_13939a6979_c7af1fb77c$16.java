package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$16 implements TrackInfoCallback {
	private final AudioItem item;
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c this$0;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$16(Shoutcastradio_1579146665_13939a6979_c7af1fb77c this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		// Both the found and the missing track-info cases fill the fields. Missing info becomes
		// empty strings rather than null.
		this$0.removeDialog( 3 );
		this$0.stopTrackInfoLookup();
		this$0.streamUrl = item.url;
		if( trackInfo != null ) {
			this$0.title = trackInfo.title;
			this$0.artist = trackInfo.artist;
			this$0.album = trackInfo.album;
		}
		else {
			this$0.title = "";
			this$0.artist = "";
			this$0.album = "";
		}
		this$0.source = "";
		// resolvedUrl takes the item's name, while streamUrl took its URL.
		this$0.resolvedUrl = item.title;
		this$0.applyTrackInfo();
		this$0.trackInfoLoaded = true;
		this$0.refreshControls();
		this$0.showDialog( 2 );
	}
}

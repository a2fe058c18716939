package com.jalretor.del.ecuador;

/**
 * Dismisses dialog 3, fills the info fields and then shows dialog 2.
 */
final class  Shoutcastradio_1578674870_38f3ecf9d5_337b493865$16 implements TrackInfoCallback {
	
	 Shoutcastradio_1578674870_38f3ecf9d5_337b493865$16(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 arg1, AudioItem arg2) {
		this.this$0 = arg1;
		this.item = arg2;
	}
	
	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 this$0;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.infoItemTitle = this.item.title;
		// When there is no track info, artist, title and album are set to empty strings rather
		// than left unchanged, while the item's title and description are still shown.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoTitle = trackInfo.title;
			this$0.infoAlbum = trackInfo.album;
		} else {
			this$0.infoArtist = "";
			this$0.infoTitle = "";
			this$0.infoAlbum = "";
		}
		this$0.infoComment = "";
		this$0.infoItemDescription = this.item.description;
		this$0.applyTrackInfo();
		this$0.infoDialogRequested = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

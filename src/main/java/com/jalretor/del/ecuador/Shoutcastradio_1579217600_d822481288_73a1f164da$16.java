package com.jalretor.del.ecuador;

/**
 * Fills the outer activity's info fields from the track info, then swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1579217600_d822481288_73a1f164da$16 implements TrackInfoCallback {

	final Shoutcastradio_1579217600_d822481288_73a1f164da this$0;

	final AudioItem item;

	Shoutcastradio_1579217600_d822481288_73a1f164da$16(
			final Shoutcastradio_1579217600_d822481288_73a1f164da this$0, final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.infoItemTitle = item.title;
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
		this$0.infoItemDescription = item.description;

		this$0.applyTrackInfo();
		// The flag is set before the dialog is shown.
		this$0.trackInfoDialogShown = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}

}

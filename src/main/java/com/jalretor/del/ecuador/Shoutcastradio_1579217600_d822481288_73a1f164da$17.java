package com.jalretor.del.ecuador;

/**
 * Shows the info dialog without track details. Only the item's title and description are filled;
 * the other fields are set to empty strings.
 */
final class Shoutcastradio_1579217600_d822481288_73a1f164da$17 implements Runnable {

	final Shoutcastradio_1579217600_d822481288_73a1f164da this$0;

	final AudioItem item;

	Shoutcastradio_1579217600_d822481288_73a1f164da$17(
			final Shoutcastradio_1579217600_d822481288_73a1f164da this$0, final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.infoItemTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoTitle = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoItemDescription = item.description;
		this$0.applyTrackInfo();
		this$0.trackInfoDialogShown = true;
		this$0.showDialog(2);
	}

}

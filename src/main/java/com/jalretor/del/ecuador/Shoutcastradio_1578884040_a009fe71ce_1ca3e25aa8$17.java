package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$17
	implements Runnable {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		this$0;
	final AudioItem val$item;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$17(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8,
		AudioItem audioitem) {

		this$0 = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
		val$item = audioitem;
	}

	/**
	 * Shows the same info dialog with only the item's name and description. Unlike $16,
	 * refreshControls runs before the fields are filled.
	 */
	@Override
	public final void run() {

		this$0.removeDialog(3);

		this$0.stopTrackInfoLookup();

		this$0.refreshControls();

		this$0.infoName = val$item.title;
		this$0.infoArtist = "";
		this$0.infoTitle = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		this$0.applyTrackInfo();
		this$0.infoDialogShown = true;
		this$0.showDialog(2);
	}
}

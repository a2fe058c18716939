package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$16
	implements TrackInfoCallback {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		this$0;
	final AudioItem val$item;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$16(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8,
		AudioItem audioitem) {

		this$0 = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {

		this$0.removeDialog(3);

		this$0.stopTrackInfoLookup();

		this$0.infoName = val$item.title;

		// With no track info, artist, title and album are cleared to empty strings, so the dialog
		// never shows values left over from an earlier item.
		if (trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoTitle = trackinfo.title;
			this$0.infoAlbum = trackinfo.album;
		} else {
			this$0.infoArtist = "";
			this$0.infoTitle = "";
			this$0.infoAlbum = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		this$0.applyTrackInfo();
		// Set before showDialog(2) runs.
		this$0.infoDialogShown = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

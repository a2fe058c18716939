package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$17 implements Runnable {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$17(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		this$0 = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		val$item = audioitem;
	}

	/**
	 * Path with no track info: title and description come from the item, and the other fields are
	 * empty. Unlike the callback path, refreshControls runs here before the fields are filled.
	 */
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoGenre = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}

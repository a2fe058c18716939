package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$16 implements TrackInfoCallback {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$16(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		this$0 = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		val$item = audioitem;
	}

	/**
	 * Builds the track info fields from the item and trackinfo. A null trackinfo leaves artist,
	 * album and genre empty. trackInfoReady is set before showDialog(2), so the dialog opens on
	 * complete fields.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.trackInfoTitle = val$item.title;
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoGenre = trackinfo.genre;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoGenre = "";
		}
		this$0.trackInfoComment = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$17 implements Runnable {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$17(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		activity = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		audioItem = audioitem;
	}

	/**
	 * Path with no track info: title and description come from the item, and the other fields are
	 * empty. Unlike the callback path, refreshControls runs here before the fields are filled.
	 */
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.trackInfoTitle = audioItem.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoDescription = audioItem.description;
		activity.applyTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

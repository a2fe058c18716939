/*
 * Fills the owner's track-info dialog fields from the callback's TrackInfo and item, then swaps
 * the progress dialog for the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$16 implements TrackInfoCallback {
	final Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner;
	final AudioItem item;

	Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$16(Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.closeTrackCachingProgress();
		owner.dialogTitle = item.title;
		// A null TrackInfo is not treated as an error: artist, album and genre are blanked so the
		// dialog still shows with the item's title and description.
		if (trackInfo != null) {
			owner.dialogArtist = trackInfo.artist;
			owner.dialogAlbum = trackInfo.album;
			owner.dialogGenre = trackInfo.genre;
		}
		else {
			owner.dialogArtist = "";
			owner.dialogAlbum = "";
			owner.dialogGenre = "";
		}
		owner.dialogComment = "";
		owner.dialogDescription = item.description;
		owner.setActivityTitle();
		owner.showingTrackInfo = true;
		owner.removeTrackInfoFromUi();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

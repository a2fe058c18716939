/*
 * Closes the progress dialog and track-caching progress, then shows the track-info dialog with
 * only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$17 implements Runnable {
	final Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner;
	final AudioItem item;

	Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$17(Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.closeTrackCachingProgress();
		owner.removeTrackInfoFromUi();

		owner.dialogTitle = item.title;
		// Owner fields may still hold another item's values, so they are blanked before the dialog
		// is shown.
		owner.dialogArtist = "";
		owner.dialogAlbum = "";
		owner.dialogGenre = "";
		owner.dialogComment = "";
		owner.dialogDescription = item.description;
		owner.setActivityTitle();
		owner.showingTrackInfo = true;
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

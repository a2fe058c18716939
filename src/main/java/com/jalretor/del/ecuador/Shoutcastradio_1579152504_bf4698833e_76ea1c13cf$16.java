/*
 * Fills the activity's track-info fields when a lookup returns, then closes the progress dialog
 * and opens the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$16 implements TrackInfoCallback {
	final /* synthetic */ AudioItem item;
	final /* synthetic */ Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity;

	Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$16(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		// Title and description always come from the item; a null result only blanks artist, album
		// and genre. The fields are applied before showDialog, so the dialog shows them.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

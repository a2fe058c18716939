/*
 * Receives looked-up track details and shows them in the track info dialog. It closes the progress
 * dialog, stops the lookup, copies the item's title and description plus the returned artist,
 * album and genre into the activity's info fields, applies them, and only then shows the dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

	private final ShoutcastradioActivity outer;
	private final AudioItem item;

	ShoutcastradioActivity$16(ShoutcastradioActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		
		outer.infoTitle = item.title;
		// A null result blanks artist, album and genre, so values from an earlier lookup are not
		// carried into this dialog.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.applyTrackInfo();
		outer.infoDialogShown = true;
		
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

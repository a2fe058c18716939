/*
 * When track info arrives, closes the lookup dialog, stops the lookup and fills the activity's
 * track fields from the result, using empty strings when the result is null. Title and description
 * come from the captured AudioItem, and the info dialog opens only after the fields are applied
 * and the controls refreshed.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$16(final ShoutcastradioActivity outer,
			final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	final AudioItem audioItem;

	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.itemTitle = audioItem.title;
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackTitle = trackInfo.title;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackArtist = "";
			outer.trackTitle = "";
			outer.trackAlbum = "";
		}
		outer.trackDetails = "";
		outer.itemDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.trackChanged = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

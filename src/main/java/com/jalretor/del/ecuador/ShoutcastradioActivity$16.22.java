/*
 * Handles the result of a track-info lookup for one captured audio item. It closes the waiting
 * dialog, stops the lookup and fills the owner's info fields, using empty artist, title and album
 * when the result is null. It then marks info as available, refreshes the controls and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
	final ShoutcastradioActivity owner;
	private final AudioItem audioItem;

	ShoutcastradioActivity$16(
			ShoutcastradioActivity owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();

		owner.infoItemTitle = audioItem.title;

		if (track != null) {
			owner.infoArtist = track.artist;
			owner.infoTrackTitle = track.title;
			owner.infoAlbum = track.album;

		} else {
			// Unable to get any track infos for some reason.
			owner.infoArtist = "";
			owner.infoTrackTitle = "";
			owner.infoAlbum = "";
		}

		owner.infoComment = "";
		owner.infoItemUrl = audioItem.url;

		// applyTrackInfo runs only after every info field has been assigned, including the
		// comment, which is always blanked.
		owner.applyTrackInfo();

		owner.trackInfoAvailable = true;

		owner.refreshControls();

		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

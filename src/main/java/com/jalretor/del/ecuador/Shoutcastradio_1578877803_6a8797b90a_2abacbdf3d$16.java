/*
 * Handles the track info returned for one audio item by closing the progress dialog and cancelling
 * the request. It then fills the activity's info fields from the result, or with blanks when there
 * is none, and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$16 implements TrackInfoCallback {

	final AudioItem item;
	final Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity;

	Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$16(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity, AudioItem audioitem) {
		this.activity = activity;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.cancelTrackInfoRequest(this.activity);
		this.activity.infoItemTitle = this.item.title;
		// A null result still shows the dialog, with empty track title, artist and album beside
		// the item's own title and description.
		if (trackinfo != null) {
			this.activity.infoTrackTitle = trackinfo.title;
			this.activity.infoArtist = trackinfo.artist;
			this.activity.infoAlbum = trackinfo.album;
		} else {
			this.activity.infoTrackTitle = "";
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
		}
		// The extra field is always cleared on this path, whatever the result holds.
		this.activity.infoExtra = "";
		this.activity.infoItemDescription = this.item.description;
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.updateTrackInfo(this.activity);
		this.activity.trackInfoDialogShown = true;
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.prepareTrackInfoDialog(this.activity);
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

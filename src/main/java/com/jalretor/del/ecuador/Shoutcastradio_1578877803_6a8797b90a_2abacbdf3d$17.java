/*
 * Shows the track info dialog for one audio item without any track details: it closes the progress
 * dialog and cancels the request, fills only the item's title and description, and blanks the
 * other fields.
 */
package com.jalretor.del.ecuador;

final class EmptyTrackInfoTask implements Runnable {

	final AudioItem item;
	final Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity;

	EmptyTrackInfoTask(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity, AudioItem audioitem) {
		this.activity = activity;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.cancelTrackInfoRequest(this.activity);
		// Unlike the callback path, the dialog is prepared here before the info fields are set and
		// before trackInfoDialogShown becomes true.
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.prepareTrackInfoDialog(this.activity);
		this.activity.infoItemTitle = this.item.title;
		this.activity.infoTrackTitle = "";
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoExtra = "";
		this.activity.infoItemDescription = this.item.description;
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.updateTrackInfo(this.activity);
		this.activity.trackInfoDialogShown = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

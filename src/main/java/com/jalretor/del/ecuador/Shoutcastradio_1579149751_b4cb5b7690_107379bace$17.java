/*
 * Shows the track-info dialog without lookup data: it closes the progress dialog and stops the
 * lookup, then fills only the title and description from the audio item and blanks the other info
 * fields. Unlike the callback, it refreshes the controls before the fields change.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$17 implements Runnable
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$17(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity, final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.refreshControls();
		this.activity.infoTitle = this.audioItem.title;
		this.activity.infoArtist = "";
		this.activity.infoTrack = "";
		this.activity.infoAlbum = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.audioItem.description;
		this.activity.applyTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

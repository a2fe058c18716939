/*
 * Fallback that shows the track info dialog using only audioItem's own title and description, with
 * every looked-up field left empty. It closes the progress dialog and stops the lookup first, the
 * same way the info callback does.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$17 implements Runnable {
	final AudioItem audioItem;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 activity;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$17(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 activity, final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		// Here refreshControls runs before the fields are filled, unlike the callback that receives
		// track info.
		this.activity.refreshControls();
		this.activity.infoName = this.audioItem.title;
		// No track info is used on this path, so artist, title, album and comment are all blank.
		this.activity.infoArtist = "";
		this.activity.infoTitle = "";
		this.activity.infoAlbum = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.audioItem.description;
		this.activity.applyTrackInfo();
		this.activity.trackInfoReady = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

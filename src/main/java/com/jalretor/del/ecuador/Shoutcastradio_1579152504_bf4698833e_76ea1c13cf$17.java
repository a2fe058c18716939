/*
 * Fallback that opens the info dialog with only the item's title and description, blanking the
 * other fields.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$17 implements Runnable {
	final /* synthetic */ AudioItem item;
	final /* synthetic */ Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity;

	Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$17(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Unlike the result callback, controls are refreshed before showingTrackInfo is set, so
		// this refresh still sees the earlier flag.
		activity.refreshControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Shows the track-info dialog with only the item's title and description, after closing the
 * progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17
	implements Runnable
{

	final AudioItem item;
	final RadioActivity activity;

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		// infoReady is set after applyTrackInfo, and refreshControls runs earlier here than in the
		// lookup-result path.
		activity.infoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	RadioActivity$17(RadioActivity radioActivity, AudioItem audioitem)
	{
		activity = radioActivity;
		item = audioitem;
	}
}

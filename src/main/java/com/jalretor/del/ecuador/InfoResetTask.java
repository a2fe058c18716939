/*
 * Runnable that closes the progress dialog, stops loading, and opens the track-info dialog with
 * only the item's title and description, clearing artist, album, year and comment so none of them
 * keeps a value from an earlier track.
 */
package com.jalretor.del.ecuador;

final class InfoResetTask implements Runnable
{
	InfoResetTask(ShoutcastradioPlayerActivity audioGlue, AudioItem audioItem)
	{
		this.activity = audioGlue;
		this.item = audioItem;
	}
	
	ShoutcastradioPlayerActivity activity;
	
	AudioItem item;
	
	@Override
	public final void run()
    {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	activity.stopTrackInfoLoading();
    	activity.refreshTrackInfoViews();
    	
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		
		activity.storeTrackInfo();
        activity.showingTrackInfo = true;
        
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

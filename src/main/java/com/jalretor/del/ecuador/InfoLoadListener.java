/*
 * Receives the track-info result for one audio item, closes the progress dialog and stops loading,
 * then fills the activity's info fields from the item and the result, stores them, refreshes the
 * views and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class InfoLoadListener implements TrackInfoCallback
{
	InfoLoadListener(ShoutcastradioPlayerActivity audioGlue, AudioItem audioItem)
	{
		this.activity = audioGlue;
		this.item = audioItem;
	}
	
	ShoutcastradioPlayerActivity activity;
	
	AudioItem item;
	
	@Override
	public final void onTrackInfo(TrackInfo info)
    {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	activity.stopTrackInfoLoading();
    	
		activity.infoTitle = item.title;
    	// A null result still opens the dialog, with artist, album and year set to empty strings
    	// instead of keeping values from an earlier track.
    	if (info != null)
    	{
    		activity.infoArtist = info.artist;
    		activity.infoAlbum = info.album;
        	activity.infoYear = info.year;
    	}
    	else
    	{
    		activity.infoArtist = "";
    		activity.infoAlbum = "";
    		activity.infoYear = "";
    	}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		
		activity.storeTrackInfo();
        activity.showingTrackInfo = true;
        
    	activity.refreshTrackInfoViews();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

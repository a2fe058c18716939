/*
 * Handles the track-info lookup result for one AudioItem. It closes the progress dialog and stops
 * the lookup, then fills the activity's track fields from the item and the TrackInfo. Finally it
 * marks the info ready, refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$16 implements TrackInfoCallback
{
    final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity;
    final AudioItem item;
    
    Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$16(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity, AudioItem audioitem)
    {
        super();
        this.activity = activity;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	activity.stopTrackInfoLookup();
    	activity.trackTitle = item.title;
    	// A null TrackInfo leaves artist, album and genre as empty strings rather than null; title
    	// and url come from the item either way.
    	if(trackinfo != null)
    	{
    		activity.trackArtist = trackinfo.artist;
    		activity.trackAlbum = trackinfo.album;
    		activity.trackGenre = trackinfo.genre;
    	} else
    	{
    		activity.trackArtist = "";
    		activity.trackAlbum = "";
    		activity.trackGenre = "";
    	}
    	activity.trackDetails = "";
    	activity.trackUrl = item.url;
    	activity.applyTrackInfo();
    	activity.trackInfoReady = true;
    	activity.refreshControls();
    	activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

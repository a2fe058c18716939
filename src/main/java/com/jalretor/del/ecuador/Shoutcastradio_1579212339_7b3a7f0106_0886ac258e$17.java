package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$17 implements Runnable
{
    final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity;
    final AudioItem item;
    
    Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$17(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity, AudioItem audioitem)
    {
        super();
        this.activity = activity;
        item = audioitem;
    }
    
    @Override
    public final void run()
    {
    	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	activity.stopTrackInfoLookup();
    	// Unlike the TrackInfoCallback path, refreshControls runs here before the fields are assigned.
    	// Only title and url are filled; the other fields are cleared.
    	activity.refreshControls();
    	activity.trackTitle = item.title;
    	activity.trackArtist = "";
    	activity.trackAlbum = "";
    	activity.trackGenre = "";
    	activity.trackDetails = "";
    	activity.trackUrl = item.url;
    	activity.applyTrackInfo();
    	activity.trackInfoReady = true;
    	activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

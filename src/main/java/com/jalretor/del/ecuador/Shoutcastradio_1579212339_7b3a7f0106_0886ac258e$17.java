package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$17 implements Runnable
{
    final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$17(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0, AudioItem audioitem)
    {
        super();
        this.this$0 = this$0;
        val$item = audioitem;
    }
    
    @Override
    public final void run()
    {
    	this$0.removeDialog(3);
    	this$0.stopTrackInfoLookup();
    	// Unlike the TrackInfoCallback path, refreshControls runs here before the fields are assigned.
    	// Only title and url are filled; the other fields are cleared.
    	this$0.refreshControls();
    	this$0.trackTitle = val$item.title;
    	this$0.trackArtist = "";
    	this$0.trackAlbum = "";
    	this$0.trackGenre = "";
    	this$0.trackDetails = "";
    	this$0.trackUrl = val$item.url;
    	this$0.applyTrackInfo();
    	this$0.trackInfoReady = true;
    	this$0.showDialog(2);
    }
}

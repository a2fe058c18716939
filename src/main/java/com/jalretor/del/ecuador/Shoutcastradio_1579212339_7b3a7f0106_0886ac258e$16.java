package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$16 implements TrackInfoCallback
{
    final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$16(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0, AudioItem audioitem)
    {
        super();
        this.this$0 = this$0;
        val$item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	this$0.removeDialog(3);
    	this$0.stopTrackInfoLookup();
    	this$0.trackTitle = val$item.title;
    	// When track info is null, the fields are set to empty strings so they never keep values
    	// from an earlier track.
    	if(trackinfo != null)
    	{
    		this$0.trackArtist = trackinfo.artist;
    		this$0.trackAlbum = trackinfo.album;
    		this$0.trackGenre = trackinfo.genre;
    	} else
    	{
    		this$0.trackArtist = "";
    		this$0.trackAlbum = "";
    		this$0.trackGenre = "";
    	}
    	this$0.trackDetails = "";
    	this$0.trackUrl = val$item.url;
    	// trackInfoReady is set only after every field is assigned, and before showDialog(2).
    	this$0.applyTrackInfo();
    	this$0.trackInfoReady = true;
    	this$0.refreshControls();
    	this$0.showDialog(2);
    }
}

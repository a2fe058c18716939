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
    	Shoutcastradio_1579212339_7b3a7f0106_0886ac258e.access$5200(this$0);
    	// Unlike the TrackInfoCallback path, access$5400 runs here before the fields are assigned.
    	// Only title and url are filled; the other fields are cleared.
    	Shoutcastradio_1579212339_7b3a7f0106_0886ac258e.access$5400(this$0);
    	this$0.trackTitle = val$item.title;
    	this$0.trackArtist = "";
    	this$0.trackAlbum = "";
    	this$0.trackGenre = "";
    	this$0.trackDetails = "";
    	this$0.trackUrl = val$item.url;
    	Shoutcastradio_1579212339_7b3a7f0106_0886ac258e.access$5000(this$0);
    	this$0.trackInfoReady = true;
    	this$0.showDialog(2);
    }
}

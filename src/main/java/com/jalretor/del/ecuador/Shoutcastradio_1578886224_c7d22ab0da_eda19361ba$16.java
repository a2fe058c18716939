package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$16 implements TrackInfoCallback {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0;
    
    final AudioItem val$a;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$16(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
    	// Dialog 3 is removed before dialog 2 is shown at the end.
    	this$0.removeDialog(3);
    	this$0.stopTrackInfoLookup();
    	this$0.itemTitle = val$a.title;
        if(trackinfo != null) {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackTitle = trackinfo.title;
            this$0.trackAlbum = trackinfo.album;
        } else {
            this$0.trackArtist = "";
            this$0.trackTitle = "";
            this$0.trackAlbum = "";
        }
        this$0.trackExtra = "";
        this$0.itemUrl = val$a.url;                                                                                                       
        this$0.applyTrackInfo();
        // hasInfo must be set before showDialog(2).
        this$0.hasInfo = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }

}

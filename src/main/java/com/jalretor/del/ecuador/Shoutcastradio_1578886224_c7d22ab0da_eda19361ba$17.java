package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$17 implements Runnable {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0;
    
    final AudioItem val$a;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$17(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.itemTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackTitle = "";
        this$0.trackAlbum = "";
        this$0.trackExtra = "";
        this$0.itemUrl = val$a.url;
        this$0.applyTrackInfo();
        // hasInfo is set true even though every track field is empty.
        this$0.hasInfo = true;
        this$0.showDialog(2);
    }

}

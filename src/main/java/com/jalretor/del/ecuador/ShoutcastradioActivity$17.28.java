package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
    	
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        // Unlike the TrackInfoCallback path, refreshControls runs here before the fields are set, and
        // every info field is blank.
        this$0.refreshControls();
        this$0.infoItemTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoItemDescription = val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
        
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem) {
    	
        this$0 = activity;
        val$item = audioitem;
        
    }
}

package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
    	
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoItemTitle = val$item.title;
        if (trackinfo != null) {
        	
            this$0.infoArtist = trackinfo.artist;
            this$0.infoTitle = trackinfo.title;
            this$0.infoAlbum = trackinfo.album;
            
        } else {
        	
            // With no track info, the fields are blanked so details from a previous item are not
            // shown.
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
            
        }
        
        // The comment is cleared on every call, whether or not track info was found.
        this$0.infoComment = "";
        this$0.infoItemDescription = val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.refreshControls();
        this$0.showDialog(2);
        
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem) {
    	
        this$0 = activity;
        val$item = audioitem;
        
    }
}

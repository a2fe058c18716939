package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$16 implements TrackInfoCallback {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackinfo yields empty strings, not
        // nulls. Title and url always come from the item, and the comment is always empty.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = val$item.title;
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        this$0.applyTrackInfo();
        // Here infoReady is set before refreshControls runs, unlike the runnable without track info.
        this$0.infoReady = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }

    final AudioItem val$item;

    Shoutcastradio_1578887902_1004b94494_572000efcb$16(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {
    	
    	this$0 = activity;
    	val$item = audioitem;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb this$0;

}

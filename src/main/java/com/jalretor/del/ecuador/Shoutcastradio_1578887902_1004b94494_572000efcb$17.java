package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$17 implements Runnable {

    @Override
    public final void run() {
        // This fills the same fields as a null trackinfo would, but refreshControls runs before they
        // and infoReady are set.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        this$0.applyTrackInfo();
        this$0.infoReady = true;
        this$0.showDialog(2);
    }

    final AudioItem val$item;

    Shoutcastradio_1578887902_1004b94494_572000efcb$17(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {
    	
    	this$0 = activity;
    	val$item = audioitem;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb this$0;

}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$16 implements TrackInfoCallback {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackinfo yields empty strings, not
        // nulls. Title and url always come from the item, and the comment is always empty.
        this$0.removeDialog(3);
        Shoutcastradio_1578887902_1004b94494_572000efcb.access$5200(this$0);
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
        Shoutcastradio_1578887902_1004b94494_572000efcb.access$5000(this$0);
        // Here infoReady is set before access$5400 runs, unlike the runnable without track info.
        this$0.infoReady = true;
        Shoutcastradio_1578887902_1004b94494_572000efcb.access$5400(this$0);
        this$0.showDialog(2);
    }

    final AudioItem val$item;

    Shoutcastradio_1578887902_1004b94494_572000efcb$16(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {
    	
    	this$0 = activity;
    	val$item = audioitem;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb this$0;

}

package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's name and URL, with every other info field blanked.
 */
final class PlayerActivity$17 implements Runnable {

    final AudioItem item; 
    final PlayerActivity this$0; 

    PlayerActivity$17(PlayerActivity this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        // Unlike the track-info callback, refreshControls runs here before the fields are filled.
        this$0.refreshControls();
        this$0.infoName = item.name;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        this$0.applyTrackInfo();
        this$0.infoDialogPending = true;
        this$0.showDialog(2);
    }
}

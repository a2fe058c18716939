package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {

    final AudioItem item; 
    final PlayerActivity this$0; 

    PlayerActivity$16(PlayerActivity this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the collected fields.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoName = item.name;
        // Null track info leaves artist, album and genre empty, so nothing from an earlier track
        // shows.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        this$0.applyTrackInfo();
        this$0.infoDialogPending = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

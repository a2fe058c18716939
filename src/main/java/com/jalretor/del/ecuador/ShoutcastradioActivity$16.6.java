package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final /* synthetic */ ShoutcastradioActivity this$0;
    final /* synthetic */ AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity main, AudioItem audioitem) {
        this.this$0 = main;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is closed before dialog 2 is filled.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoTitle = this.val$item.title;
        // A null trackinfo gives empty strings, so the dialog fields are never null.
        if (trackinfo != null) {
            this.this$0.infoArtist = trackinfo.artist;
            this.this$0.infoAlbum = trackinfo.album;
            this.this$0.infoGenre = trackinfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        this.this$0.infoDialogShown = true;
        this.this$0.refreshControls();
        // The info fields must be set before this, since dialog 2 is shown from them.
        this.this$0.showDialog(2);
    }
}

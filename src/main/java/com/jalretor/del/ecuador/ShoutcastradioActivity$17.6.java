package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final /* synthetic */ ShoutcastradioActivity this$0;
    final /* synthetic */ AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity main, AudioItem audioitem) {
        this.this$0 = main;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        // Track info is unavailable on this path. Only the item's title and URL are shown, and the
        // other fields are empty strings.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        // This is set before showDialog(2), as in the track-info path.
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}

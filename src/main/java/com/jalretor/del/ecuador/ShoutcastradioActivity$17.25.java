package com.jalretor.del.ecuador;

/**
 * Same fill as when track info arrives, but artist, title and album are always empty.
 */
final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(final ShoutcastradioActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // refreshControls runs here before the fields are set; in the callback variant it runs after.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoName = this.val$item.name;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.infoAvailable = true;
        this.this$0.showDialog(2);
    }
}

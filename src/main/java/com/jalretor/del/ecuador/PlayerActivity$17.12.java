package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 for val$item with title and URL only, and every info field blank.
 */
final class PlayerActivity$17 implements Runnable
{
    final PlayerActivity this$0;
    final AudioItem val$item;
    
    PlayerActivity$17(final PlayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        // All info fields are reset so nothing from an earlier item remains.
        this.this$0.infoItemTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoItemUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}

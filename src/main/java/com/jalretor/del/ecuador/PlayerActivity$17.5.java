package com.jalretor.del.ecuador;

/**
 * Fallback that shows only the item's title and URL, with every other field blanked.
 */
final class PlayerActivity$17 implements Runnable
{
    final /* synthetic */ PlayerActivity this$0;
    final /* synthetic */ AudioItem val$item;
    
    PlayerActivity$17(final PlayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.trackTitle = this.val$item.title;
        // Empty strings overwrite whatever the previous track left in these fields.
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

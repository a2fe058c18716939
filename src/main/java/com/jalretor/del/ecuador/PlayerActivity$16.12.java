package com.jalretor.del.ecuador;

/**
 * Fills the track info fields for val$item and shows dialog 2 once info arrives.
 */
final class PlayerActivity$16 implements TrackInfoListener
{
    final PlayerActivity this$0;
    final AudioItem val$item;
    
    PlayerActivity$16(final PlayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoItemTitle = this.val$item.title;
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoTitle = info.title;
            this.this$0.infoAlbum = info.album;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        // The comment is always cleared, even when info is present.
        this.this$0.infoComment = "";
        this.this$0.infoItemUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        // Set before showDialog(2).
        this.this$0.trackInfoShown = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

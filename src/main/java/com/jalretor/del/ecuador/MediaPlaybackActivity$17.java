package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$17 implements Runnable {
    final MediaPlaybackActivity this$0;
    final AudioItem val$item;

    MediaPlaybackActivity$17(MediaPlaybackActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as MediaPlaybackActivity$16 with no info. Here refreshControls runs
        // before the fields are set, not after applyTrackInfo.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUri = this.val$item.url;
        this.this$0.applyTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}

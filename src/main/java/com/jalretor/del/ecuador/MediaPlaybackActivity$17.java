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
        // Fills the same fields as MediaPlaybackActivity$16 with no info. Here access$5400 runs
        // before the fields are set, not after access$5000.
        this.this$0.removeDialog(3);
        MediaPlaybackActivity.access$5200(this.this$0);
        MediaPlaybackActivity.access$5400(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUri = this.val$item.url;
        MediaPlaybackActivity.access$5000(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}

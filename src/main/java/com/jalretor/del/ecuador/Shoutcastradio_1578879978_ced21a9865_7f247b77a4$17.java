package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$17 implements Runnable {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$17(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$a = item;
    }

    /**
     * Fills the info fields without any metadata: only the title and URL come from the item, and
     * the rest is cleared before dialog 2 is shown.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoTitle = this.val$a.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$a.url;
        this.this$0.applyTrackInfo();
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}

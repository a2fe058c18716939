package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$17 implements Runnable {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b this$0;
    final AudioItem audioItem;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$17(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b this$0, final AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoName = this.audioItem.title;
        this.this$0.infoTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.audioItem.description;
        this.this$0.applyTrackInfo();
        this.this$0.infoDialogReady = true;
        this.this$0.showDialog(2);
    }
}

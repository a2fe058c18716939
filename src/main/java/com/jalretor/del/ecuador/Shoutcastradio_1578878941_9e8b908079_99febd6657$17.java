package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$17 implements Runnable {
    final AudioItem audioItem;
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 this$0;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$17(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578878941_9e8b908079_99febd6657;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoItemTitle = this.audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.audioItem.url;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

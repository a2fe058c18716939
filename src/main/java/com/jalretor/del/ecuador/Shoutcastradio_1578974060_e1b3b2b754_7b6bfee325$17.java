package com.jalretor.del.ecuador;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$17 implements Runnable {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$17(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$item = audioItem;
    }

    /**
     * Same as the null-info path of the callback, but refreshControls runs here before the info fields
     * are filled.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.infoTitle = this.val$item.title;
        // No lookup result is used here, so artist, album, genre and comment are always blank.
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}

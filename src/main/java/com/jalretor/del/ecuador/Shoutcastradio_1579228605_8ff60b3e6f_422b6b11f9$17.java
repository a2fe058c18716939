package com.jalretor.del.ecuador;

/**
 * Fills the same fields as the track-info listener with a null trackInfo. Only the order of
 * refreshControls and infoLoaded differs.
 */
final class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$17 implements Runnable {

    final Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 this$0;
    final AudioItem val$a;

    Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$17(Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity, AudioItem item) {
        this.this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoName = val$a.title;
        // Artist, title and album are always empty on this path.
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        this$0.applyTrackInfo();
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }
}

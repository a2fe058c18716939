package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$17 implements Runnable {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$17(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        this$0 = outer;
        val$a = item;
    }

    @Override
    public final void run() {
        // This fills the same fields as the TrackInfoCallback path, but with no track details. It
        // also calls refreshControls before the fields are set, not after.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.cTitle = val$a.title;
        this$0.cBitRate = "";
        this$0.cSongWebURL = "";
        this$0.cAlbumCoverURL = "";
        this$0.cCurrentSong = "";
        this$0.cUpNext = val$a.upNext;
        this$0.applyTrackInfo();
        this$0.trackDetailsShown = true;
        this$0.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's title and description. Artist, title, album and comment are
 * blank. Unlike the TrackInfoCallback path, refreshControls runs before the fields are filled.
 */
final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$17 implements Runnable {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0;
    final AudioItem val$item;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$17(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoItemTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoItemDescription = val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoAvailable = true;
        this$0.showDialog(2);
    }
}

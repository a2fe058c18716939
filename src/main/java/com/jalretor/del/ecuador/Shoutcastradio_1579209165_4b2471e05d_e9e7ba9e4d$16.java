package com.jalretor.del.ecuador;

/**
 * Fills the info fields for the captured item, then swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$16 implements TrackInfoCallback {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0;
    final AudioItem val$item;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$16(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoItemTitle = val$item.title;
        // A null result leaves blank strings rather than nulls, so the dialog shows empty artist,
        // title and album fields.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoTitle = trackinfo.title;
            this$0.infoAlbum = trackinfo.album;
        } else {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoItemDescription = val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoAvailable = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

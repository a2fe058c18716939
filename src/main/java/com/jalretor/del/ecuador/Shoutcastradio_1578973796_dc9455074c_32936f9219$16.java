package com.jalretor.del.ecuador;

/**
 * Fills the track fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1578973796_dc9455074c_32936f9219$16 implements TrackInfoCallback {

    final Shoutcastradio_1578973796_dc9455074c_32936f9219 this$0;

    final AudioItem val$item;

    Shoutcastradio_1578973796_dc9455074c_32936f9219$16(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.itemTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackTitle = "";
            this.this$0.trackAlbum = "";
        }
        // Cleared on every call, because TrackInfo supplies no comment.
        this.this$0.trackComment = "";
        this.this$0.itemDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

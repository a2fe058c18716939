package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 with only the item's title and description; every other field is
 * blank.
 */
final class Shoutcastradio_1578879077_f30ed303b2_7213034360$17 implements Runnable {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$17(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        // refreshControls runs here before the fields are filled, the reverse of the order in the
        // callback in $16.
        this.this$0.refreshControls();
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}

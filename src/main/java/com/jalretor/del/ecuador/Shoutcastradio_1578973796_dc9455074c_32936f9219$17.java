package com.jalretor.del.ecuador;

/**
 * Fallback display: the item's own title and description, with every track field empty.
 */
final class Shoutcastradio_1578973796_dc9455074c_32936f9219$17 implements Runnable {
    final Shoutcastradio_1578973796_dc9455074c_32936f9219 this$0;

    final AudioItem val$item;


    Shoutcastradio_1578973796_dc9455074c_32936f9219$17(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        // Called here before showingTrackInfo is set, the reverse of the order in $16.
        this.this$0.refreshControls();
        this.this$0.itemTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackTitle = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackComment = "";
        this.this$0.itemDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

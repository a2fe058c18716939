package com.jalretor.del.ecuador;

/**
 * Same as the track info callback but with no info at all, so every track field is cleared. Unlike
 * that callback, progress updates restart before the fields change.
 */
final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$17 implements Runnable {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0;
    final AudioItem val$item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$17(Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopProgressUpdates();
        this.this$0.startProgressUpdates();
        this.this$0.itemTitle = this.val$item.title;
        this.this$0.trackTitle = "";
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackNotes = "";
        this.this$0.itemDescription = this.val$item.description;
        this.this$0.updateServiceDetails();
        this.this$0.trackInfoAvailable = true;
        this.this$0.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

/**
 * Swaps dialog 3 for dialog 2 once track info arrives. A null trackInfo clears title, artist and
 * album to empty strings instead of leaving the previous values.
 */
final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$16 implements TrackInfoCallback {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0;
    final AudioItem val$item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$16(Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopProgressUpdates();
        this.this$0.itemTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackTitle = "";
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
        }
        // Notes are always cleared, because TrackInfo supplies none here.
        this.this$0.trackNotes = "";
        this.this$0.itemDescription = this.val$item.description;
        this.this$0.updateServiceDetails();
        this.this$0.trackInfoAvailable = true;
        // Progress updates restart only after every field has been filled and trackInfoAvailable
        // is set.
        this.this$0.startProgressUpdates();
        this.this$0.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

/**
 * Shows the info dialog with just the title and location when no further track info is available.
 */
final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$17 implements Runnable {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$17(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity, AudioItem audioItem)
    {
        this.this$0 = activity;
        this.audioItem = audioItem;

    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.dismissTrackDialog();
        this.this$0.updateUI();

        this.this$0.trackTitle = this.audioItem.title;
        // Artist, album, genre and comment are blanked so no values from a previous track remain.
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.audioItem.url;
        this.this$0.formatTrackInfo();
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}

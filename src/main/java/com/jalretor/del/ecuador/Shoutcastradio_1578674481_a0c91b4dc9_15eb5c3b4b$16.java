package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$16 implements TrackInfoCallback {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b this$0;
    final AudioItem audioItem;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$16(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b this$0, final AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoName = this.audioItem.title;
        // A null trackInfo gives empty strings, so the info fields are never null on this path.
        if (trackInfo != null) {
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
        }
        else {
            this.this$0.infoTitle = "";
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
        }
        // Comment is always cleared, and the description always comes from the item, not from
        // trackInfo.
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.audioItem.description;
        this.this$0.applyTrackInfo();
        // Set ready before showDialog(2). Unlike the no-info path, refreshControls runs after this
        // flag is set.
        this.this$0.infoDialogReady = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

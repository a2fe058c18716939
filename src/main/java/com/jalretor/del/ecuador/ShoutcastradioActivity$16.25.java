package com.jalretor.del.ecuador;

/**
 * A null trackInfo gives empty strings, so no fields from a previous track are kept.
 */
final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(final ShoutcastradioActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the new values.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoName = this.val$item.name;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        // Set before showDialog(2), which runs last.
        this.this$0.infoAvailable = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

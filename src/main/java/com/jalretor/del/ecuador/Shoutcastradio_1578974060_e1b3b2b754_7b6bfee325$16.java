package com.jalretor.del.ecuador;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$16 implements TrackInfoCallback {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$16(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed on every outcome, including the failure toast, so it is rebuilt
        // fresh the next time it is shown.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        // Title and description always come from the item, not from the looked-up info.
        this.this$0.infoTitle = this.val$item.title;
        // A null result leaves the fields as empty strings rather than null, so the info dialog
        // still has something to show.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        // Set before showDialog(2), so the dialog is built with the flag already on.
        this.this$0.trackInfoShown = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

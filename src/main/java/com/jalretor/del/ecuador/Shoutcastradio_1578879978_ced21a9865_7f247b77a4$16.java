package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$16 implements TrackInfoCallback {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$16(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // The waiting dialog 3 is removed before the info dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoTitle = this.val$a.title;
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoGenre = info.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }

        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$a.url;
        this.this$0.applyTrackInfo();
        this.this$0.infoReady = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

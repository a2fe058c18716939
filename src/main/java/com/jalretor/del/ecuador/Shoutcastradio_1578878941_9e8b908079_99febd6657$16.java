package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$16 implements TrackInfoCallback {
    final AudioItem audioItem;
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 this$0;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$16(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578878941_9e8b908079_99febd6657;
        this.audioItem = audioItem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoItemTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        // The comment is always cleared; trackInfo never supplies it.
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.audioItem.url;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

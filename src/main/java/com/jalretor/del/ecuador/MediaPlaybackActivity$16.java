package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$16 implements TrackInfoCallback {
    final MediaPlaybackActivity this$0;
    final AudioItem val$item;

    MediaPlaybackActivity$16(MediaPlaybackActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.infoTitle = this.val$item.title;
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoGenre = info.genre;
        }
        else {
            // With no info, the fields are set to empty strings rather than null.
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always cleared, whether or not info was returned.
        this.this$0.infoComment = "";
        this.this$0.infoUri = this.val$item.url;
        this.this$0.applyTrackInfo();
        // Set before showDialog(2), the last call here.
        this.this$0.trackInfoShown = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

/**
 * Fills the activity's track fields from the callback, then shows dialog 2.
 */
final class PlayerActivity$16 implements TrackInfoCallback
{
    final /* synthetic */ PlayerActivity this$0;
    final /* synthetic */ AudioItem val$item;
    
    PlayerActivity$16(final PlayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is dismissed first so it does not stay up under dialog 2.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.trackTitle = this.val$item.title;
        // Empty strings, not null, replace the previous track's values when no info came back.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        // The comment is always cleared. Title and URL come from the item whatever the result.
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$item.url;
        this.this$0.applyTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

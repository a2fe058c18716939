package com.jalretor.del.ecuador;

/**
 * Fills the track and station fields for one AudioItem from the callback result, then shows dialog
 * 2.
 */
final class Shoutcastradio_1578950087_c940786c48_c2f55866b3$16 implements TrackInfoCallback {
    final AudioItem val$item;
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 this$0;

    Shoutcastradio_1578950087_c940786c48_c2f55866b3$16(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578950087_c940786c48_c2f55866b3;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.stationName = this.val$item.title;
        // A null result blanks title, artist and album, so values from an earlier track are not
        // kept.
        if (trackInfo != null) {
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackTitle = "";
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
        }
        this.this$0.trackComment = "";
        this.this$0.stationDetails = this.val$item.description;
        this.this$0.applyTrackInfo();
        // All fields and the flag are set before showDialog(2) is called.
        this.this$0.trackInfoShown = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}

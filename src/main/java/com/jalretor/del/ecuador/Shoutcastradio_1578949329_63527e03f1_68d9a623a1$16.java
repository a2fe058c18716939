package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$16(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        this$0 = outer;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never on screen together.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.cTitle = val$a.title;
        // Without track info, bit rate and both URLs are emptied rather than keeping the previous
        // track's values.
        if (track != null) {
            this$0.cBitRate = track.bitrate;
            this$0.cSongWebURL = track.songWebUrl;
            this$0.cAlbumCoverURL = track.albumCoverUrl;
        } else {
            this$0.cBitRate = "";
            this$0.cSongWebURL = "";
            this$0.cAlbumCoverURL = "";
        }
        // The current song is always cleared, even when track info is present.
        this$0.cCurrentSong = "";
        this$0.cUpNext = val$a.upNext;
        this$0.applyTrackInfo();
        this$0.trackDetailsShown = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$16 implements TrackInfoCallback {

    final Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 this$0;
    final AudioItem val$a;

    Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$16(Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity, AudioItem item) {
        this.this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoName = val$a.title;
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoTitle = trackInfo.title;
            this$0.infoAlbum = trackInfo.album;
        } else {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        this$0.applyTrackInfo();
        // Set before refreshControls runs, whereas the Runnable path runs refreshControls first.
        this$0.infoLoaded = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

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
        Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9.access$5200(this$0);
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
        Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9.access$5000(this$0);
        // Set before access$5400 runs, whereas the Runnable path runs access$5400 first.
        this$0.infoLoaded = true;
        Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9.access$5400(this$0);
        this$0.showDialog(2);
    }
}

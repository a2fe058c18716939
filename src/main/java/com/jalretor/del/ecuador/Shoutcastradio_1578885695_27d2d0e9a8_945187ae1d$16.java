package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$16 implements TrackInfoCallback {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$16(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d this$0, AudioItem _aParam) {
        this.this$0 = this$0;
        this.val$a = _aParam;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d this$0;
    final AudioItem val$a;

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        this$0.removeDialog(3);
        this$0.closeAudioObject();
        this$0.trackInfoStation = val$a.title;
        if (ti != null) {
            this$0.trackInfoArtist = ti.artist;
            this$0.trackInfoTitle = ti.title;
            this$0.trackInfoAlbum = ti.album;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoTitle = "";
            this$0.trackInfoAlbum = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = val$a.url;
        // The audio object is prepared before trackInfoReady is set and before dialog 2 is shown.
        this$0.prepareAudioObject();
        this$0.trackInfoReady = true;
        this$0.resetStreamInfoStatus();
        this$0.showDialog(2);
    }

}

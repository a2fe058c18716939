package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$16 implements TrackInfoCallback {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f this$0;
    final AudioItem val$a;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$16(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity,final AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo track) {
        this$0.removeDialog(3);
        this$0.dismissOverlay();
        this$0.trackTitle = val$a.title;
        if (track != null) {
            this$0.trackArtist = track.artist;
            this$0.trackAlbum = track.album;
            this$0.trackGenre = track.genre;
        } else {
            this$0.trackArtist = ""; //$NON-NLS-1$
            this$0.trackAlbum = ""; //$NON-NLS-1$
            this$0.trackGenre = ""; //$NON-NLS-1$
        }
        this$0.trackComment = "";
        this$0.trackUrl = val$a.url;
        this$0.loadImage();
        this$0.trackInfoShown = true;
        this$0.updateScroller();
        this$0.showDialog(2);
    }
}

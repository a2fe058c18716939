package com.jalretor.del.ecuador;

/** Shows the track info dialog once the track info has been fetched. */
final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$16(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity, AudioItem audioItem)
    {
        this.this$0 = activity;
        this.audioItem = audioItem;

    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The track dialog is removed before the info dialog is shown.
        this.this$0.removeDialog(3);
        this.this$0.dismissTrackDialog();
        this.this$0.trackTitle = this.audioItem.title;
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
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.audioItem.url;
        this.this$0.formatTrackInfo();
        // Set before updateUI and showDialog so both see the new fields as ready.
        this.this$0.trackInfoReady = true;
        this.this$0.updateUI();
        this.this$0.showDialog(2);
    }
}

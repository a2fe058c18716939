package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for the held item from the looked-up data, then shows dialog 2.
 */
final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;
    final AudioItem item;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$16(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5200(this.activity);
        this.activity.infoTitle = this.item.title;
        // With no info, these fields are cleared so values from an earlier item never remain.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is always cleared, with or without info.
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5000(this.activity);
        this.activity.infoRequested = true;
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5400(this.activity);
        // Every info field is set before showDialog(2) is called.
        this.activity.showDialog(2);
    }
}

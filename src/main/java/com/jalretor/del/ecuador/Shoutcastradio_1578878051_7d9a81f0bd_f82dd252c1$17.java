package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 with only the item's title and path. Artist, album, genre and
 * comment are left empty.
 */
final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$17 implements Runnable {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;
    final AudioItem item;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$17(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5200(this.activity);
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5400(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.access$5000(this.activity);
        this.activity.infoRequested = true;
        this.activity.showDialog(2);
    }
}

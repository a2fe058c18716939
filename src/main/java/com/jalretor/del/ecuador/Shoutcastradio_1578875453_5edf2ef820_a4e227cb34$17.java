package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$17 implements Runnable {
    final Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity;
    final AudioItem item;

    Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$17(Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 param,
            AudioItem param2) {
        this.activity = param;
        this.item = param2;
    }

    @Override
    public final void run() {
        // Same end state as a null TrackInfo: the name and url come from the item and the other
        // fields are blanked. Here access$5400 runs before the fields are filled, not after.
        this.activity.removeDialog(3);
        Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.access$5200(this.activity);
        Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.access$5400(this.activity);
        this.activity.infoName = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.infoUrl = this.item.url;
        Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.access$5000(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}

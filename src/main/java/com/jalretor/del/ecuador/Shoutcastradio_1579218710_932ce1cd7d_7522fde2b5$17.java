package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$17 implements Runnable {
    final Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 owner;
    final AudioItem item;

    Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$17(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5.access$5200(this.owner);
        Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5.access$5400(this.owner);
        this.owner.url = item.url;
        this.owner.title = "";
        this.owner.artist = "";
        this.owner.album = "";
        this.owner.extra = "";
        this.owner.description = item.description;
        Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5.access$5000(this.owner);
        this.owner.resolved = true;
        this.owner.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1578583163_9621385725_9b3b009be0$17 implements Runnable {
    private final AudioItem item;
    private final Shoutcastradio_1578583163_9621385725_9b3b009be0 outer;

    Shoutcastradio_1578583163_9621385725_9b3b009be0$17(Shoutcastradio_1578583163_9621385725_9b3b009be0 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1578583163_9621385725_9b3b009be0.access$5200(this.outer);
        Shoutcastradio_1578583163_9621385725_9b3b009be0.access$5400(this.outer);
        outer.infoTitle = this.item.title;
        outer.infoSong = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.infoDetails = this.item.description;
        Shoutcastradio_1578583163_9621385725_9b3b009be0.access$5000(this.outer);
        outer.trackInfoRequested = true;
        this.outer.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880362_6428dc845c_06325875da$17 implements Runnable
{
    final Shoutcastradio_1578880362_6428dc845c_06325875da outer;
    final AudioItem item;
    
    Shoutcastradio_1578880362_6428dc845c_06325875da$17(final Shoutcastradio_1578880362_6428dc845c_06325875da outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same fields as the track info callback, with no lookup result. Here access$5400 runs
        // before the fields are set.
        this.outer.removeDialog(3);
        Shoutcastradio_1578880362_6428dc845c_06325875da.access$5200(this.outer);
        Shoutcastradio_1578880362_6428dc845c_06325875da.access$5400(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackExtraInfo = "";
        this.outer.trackDescription = this.item.description;
        Shoutcastradio_1578880362_6428dc845c_06325875da.access$5000(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ MainActivity outer;

    MainActivity$17(MainActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        MainActivity.access$5200(this.outer);
        MainActivity.access$5400(this.outer);
        this.outer.itemTitle = this.audioItem.title;
        this.outer.trackArtist = "";
        this.outer.trackTitle = "";
        this.outer.trackAlbum = "";
        this.outer.trackComment = "";
        this.outer.itemUrl = this.audioItem.url;
        MainActivity.access$5000(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
    final ShoutcastradioPlayerActivity outer;
    final AudioItem item;

    ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.item = val$item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;

        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.showDialog(2);
    }
}

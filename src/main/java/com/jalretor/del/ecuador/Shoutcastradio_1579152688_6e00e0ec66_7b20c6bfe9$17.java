package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$17 implements Runnable {
    final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$17(
            final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity,
            final AudioItem val$audioItem) {
        this.this$0 = activity;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.restoreActivityAfterTrackInfoRequest();
        this.this$0.cacheTrackInfo();
        this.this$0.infoTitle = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$audioItem.description;
        this.this$0.sendSongInfoToNotificationBar();
        this.this$0.hasTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

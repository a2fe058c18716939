package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(PlayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's name and URL and all track text cleared, as
        // PlayerActivity$16 does for null track info.
        this.activity.removeDialog(3);
        PlayerActivity.access$5200(this.activity);
        PlayerActivity.access$5400(this.activity);
        this.activity.trackItemName = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackItemUrl = this.item.url;
        PlayerActivity.access$5000(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}

package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, then dialog 2 shows only the item's title and URL; every other info
        // field is cleared.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoItemTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoItemUrl = val$item.url;
        this$0.applyTrackInfo();
        this$0.infoDialogShown = true;
        this$0.showDialog(2);
    }
}

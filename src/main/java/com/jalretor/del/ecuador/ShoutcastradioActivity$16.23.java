package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first. All info fields are set before showDialog(2), so the dialog
        // shows the current item.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoItemTitle = val$item.title;
        // Missing track info blanks artist, title and album instead of keeping a previous item's
        // values.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoTitle = trackInfo.title;
            this$0.infoAlbum = trackInfo.album;
        } else {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoItemUrl = val$item.url;
        this$0.applyTrackInfo();
        this$0.infoDialogShown = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

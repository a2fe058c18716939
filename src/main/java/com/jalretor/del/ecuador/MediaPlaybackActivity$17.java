package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$17 implements Runnable {
    final MediaPlaybackActivity activity;
    final AudioItem item;

    MediaPlaybackActivity$17(MediaPlaybackActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as MediaPlaybackActivity$16 with no info. Here refreshControls runs
        // before the fields are set, not after applyTrackInfo.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUri = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

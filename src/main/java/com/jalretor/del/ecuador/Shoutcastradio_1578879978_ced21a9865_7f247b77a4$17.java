package com.jalretor.del.ecuador;

/**
 * Fallback that shows the track info dialog with only the item's title and URL, leaving artist,
 * album, genre and comment blank, after closing the progress dialog and stopping the lookup.
 */
final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$17 implements Runnable {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$17(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.activity = activity;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        this.activity.applyTrackInfo();
        // The fields are applied and marked ready before the dialog opens, as in the info
        // callback, but the controls are refreshed before any field is set.
        this.activity.infoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

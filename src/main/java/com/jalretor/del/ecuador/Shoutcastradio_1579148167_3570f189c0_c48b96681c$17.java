/*
 * Shows the track info dialog for an AudioItem with no track details: artist, title, album and
 * comment are empty strings, and only the item's title and url are filled in.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148167_3570f189c0_c48b96681c$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1579148167_3570f189c0_c48b96681c activity;

    Shoutcastradio_1579148167_3570f189c0_c48b96681c$17(Shoutcastradio_1579148167_3570f189c0_c48b96681c shoutcastradio_1579148167_3570f189c0_c48b96681c, AudioItem audioItem) {
        this.activity = shoutcastradio_1579148167_3570f189c0_c48b96681c;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfo();
        // Here resetPlayback runs before the fields are filled, whereas the TrackInfoCallback does
        // it after updateTrackDisplay.
        this.activity.resetPlayback();
        this.activity.infoItemTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackDisplay();
        // infoReady is raised only after the display update, just before the dialog opens.
        this.activity.infoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track-info dialog with only the captured item's title and url, blanking artist, track
 * title, album and comment.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$17 implements Runnable {
    final Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity;
    final AudioItem item;

    Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$17(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.resetTrackState();
        // Unlike the TrackInfo callback, hideTrackDialog runs here before the fields are filled;
        // trackInfoReady is still set before the info dialog is shown.
        this.activity.hideTrackDialog();
        this.activity.infoItemTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTrackTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoItemUrl = this.item.url;
        this.activity.refreshTrackDisplay();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fills the activity's track info fields from the audio item alone and then shows the info dialog.
 * It removes the progress dialog first. Artist, title, album and comment are set to empty strings.
 * refreshTrackInfoViews is called right after clearing, before these fields and the ready flag are
 * set.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog without any fetched track info.
 */
final class Shoutcastradio_1578951129_b6f6643dbc_92270da964$17 implements Runnable {
    final Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578951129_b6f6643dbc_92270da964$17(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.clearTrackInfo(this.activity);
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.refreshTrackInfoViews(this.activity);
        this.activity.infoStation = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Receives track info for an AudioItem and fills the activity's info fields before showing the
 * track info dialog. A null TrackInfo still leads to the dialog, with artist, title and album set
 * to empty strings; the item's title and url are used in both cases.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148167_3570f189c0_c48b96681c$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1579148167_3570f189c0_c48b96681c activity;

    Shoutcastradio_1579148167_3570f189c0_c48b96681c$16(Shoutcastradio_1579148167_3570f189c0_c48b96681c shoutcastradio_1579148167_3570f189c0_c48b96681c, AudioItem audioItem) {
        this.activity = shoutcastradio_1579148167_3570f189c0_c48b96681c;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is removed before the info dialog is shown.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfo();
        this.activity.infoItemTitle = this.item.title;

        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }

        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        // The display is updated with the new values before infoReady is raised and the dialog
        // opens.
        this.activity.updateTrackDisplay();
        this.activity.infoReady = true;
        this.activity.resetPlayback();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

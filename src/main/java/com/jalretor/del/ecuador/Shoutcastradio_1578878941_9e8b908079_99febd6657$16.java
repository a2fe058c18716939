/*
 * Callback for a track-info lookup on one AudioItem. It closes the progress dialog, stops the
 * lookup, fills the activity's info fields from the result and the item, then opens the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$16 implements TrackInfoCallback {
    final AudioItem audioItem;
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 activity;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$16(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657, AudioItem audioItem) {
        this.activity = shoutcastradio_1578878941_9e8b908079_99febd6657;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoItemTitle = this.audioItem.title;
        // A null result gives empty artist, title and album, so the dialog still shows the item
        // title and URL.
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
        this.activity.infoUrl = this.audioItem.url;
        // The fields are filled before applyTrackInfo and showDialog so that the dialog reads the
        // new values.
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

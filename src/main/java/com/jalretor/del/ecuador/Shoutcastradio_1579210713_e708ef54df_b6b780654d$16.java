/*
 * Track-info callback for one AudioItem. It closes the progress dialog, stops the lookup and
 * copies the item's title and URL into the activity. It fills the info fields from the result, or
 * with empty strings when the result is null. Then it applies the info, marks it ready, refreshes
 * the controls and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210713_e708ef54df_b6b780654d$16 implements TrackInfoCallback {
    final Shoutcastradio_1579210713_e708ef54df_b6b780654d activity;
    final AudioItem item;

    Shoutcastradio_1579210713_e708ef54df_b6b780654d$16(Shoutcastradio_1579210713_e708ef54df_b6b780654d paramShoutcastradio_1579210713_e708ef54df_b6b780654d, AudioItem paramAudioItem) {
        this.activity = paramShoutcastradio_1579210713_e708ef54df_b6b780654d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.trackTitle = this.item.title;
        // infoExtra is always set to an empty string, and the item's title is used whether or not
        // a result arrived.
        if (paramTrackInfo != null) {
            this.activity.infoTitle = paramTrackInfo.title;
            this.activity.infoArtist = paramTrackInfo.artist;
            this.activity.infoAlbum = paramTrackInfo.album;
            this.activity.infoExtra = "";
        } else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoExtra = "";
        } 
        this.activity.streamUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

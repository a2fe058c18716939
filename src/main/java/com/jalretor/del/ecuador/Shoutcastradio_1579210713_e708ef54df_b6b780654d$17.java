/*
 * Fallback used when no track info is available: it closes the progress dialog, stops the lookup
 * and fills the info fields with empty strings, keeping the item's title and URL, before it shows
 * the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210713_e708ef54df_b6b780654d$17 implements Runnable {
    final Shoutcastradio_1579210713_e708ef54df_b6b780654d activity;
    final AudioItem item;

    Shoutcastradio_1579210713_e708ef54df_b6b780654d$17(Shoutcastradio_1579210713_e708ef54df_b6b780654d paramShoutcastradio_1579210713_e708ef54df_b6b780654d, AudioItem paramAudioItem) {
        this.activity = paramShoutcastradio_1579210713_e708ef54df_b6b780654d;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // The controls are refreshed here, before infoReady is set to true, while the callback
        // refreshes them only afterwards.
        this.activity.refreshControls();
        this.activity.trackTitle = this.item.title;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.streamUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

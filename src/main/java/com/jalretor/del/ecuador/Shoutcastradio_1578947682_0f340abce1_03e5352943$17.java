/*
 * Shows an AudioItem as the activity's track info: it closes the getting-track-info dialog, resets
 * the activity's track state, fills in only the item's title and URL with the other fields blank,
 * refreshes the views and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578947682_0f340abce1_03e5352943$17 implements Runnable {
    final Shoutcastradio_1578947682_0f340abce1_03e5352943 activity;
    final AudioItem item;

    Shoutcastradio_1578947682_0f340abce1_03e5352943$17(Shoutcastradio_1578947682_0f340abce1_03e5352943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfo();
        this.activity.resetTrackState();
        // These fields are set after the resets and before updateTrackViews, so the refreshed
        // views show the item's values.
        this.activity.trackTitle = item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        this.activity.updateTrackViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

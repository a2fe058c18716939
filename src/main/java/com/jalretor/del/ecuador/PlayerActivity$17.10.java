/*
 * Runnable that resets the activity's track fields for one AudioItem to its name and URL with
 * blank track text, then shows the track-info dialog, after dropping the progress dialog and the
 * timeout.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoTimeout();
        // Views refresh here, before the fields change and before trackInfoShown becomes true.
        this.activity.updatePlayerViews();
        this.activity.stationName = this.item.name;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.stationUrl = this.item.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

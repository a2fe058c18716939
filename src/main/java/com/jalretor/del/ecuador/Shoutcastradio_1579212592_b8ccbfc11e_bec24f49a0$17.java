/*
 * Handles the case with no track info: closes the progress dialog, ends the lookup, and shows the
 * track-info dialog filled only with the item's title and URL.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the details of an audio item without track info.
 */
final class Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$17 implements Runnable {
    final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity;
    final AudioItem item;

    Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$17(
            final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the track-info path, the controls are refreshed here before the song fields and
        // songDetailsShown are set.
        activity.refreshControls();
        activity.songTitle = item.title;
        activity.songArtist = "";
        activity.songAlbum = "";
        activity.songGenre = "";
        activity.songComment = "";
        activity.songUrl = item.url;
        activity.applyTrackInfo();
        activity.songDetailsShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

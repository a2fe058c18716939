/*
 * Runnable that shows the track-info dialog without any lookup result: after closing the progress
 * dialog and stopping the lookup, only the item's title and description are filled in, while
 * artist, title, album and comment are set to empty strings.
 */
package com.jalretor.del.ecuador;

/**
 * Fills the same fields as the track-info listener with a null trackInfo. Only the order of
 * refreshControls and infoLoaded differs.
 */
final class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$17 implements Runnable {

    final Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity;
    final AudioItem item;

    Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$17(Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The progress dialog is closed and the lookup stopped before any field changes, as in the
        // listener path.
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoName = item.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.infoLoaded = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

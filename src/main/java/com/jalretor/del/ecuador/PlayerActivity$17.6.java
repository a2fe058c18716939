/*
 * Finishes a track lookup for one AudioItem without fetched info, showing the track-info dialog
 * with only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(final PlayerActivity playerActivity, final AudioItem audioItem) {
        activity = playerActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // This runs before trackInfoReady is set, so refreshControls still sees its earlier value.
        activity.refreshControls();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.applyTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

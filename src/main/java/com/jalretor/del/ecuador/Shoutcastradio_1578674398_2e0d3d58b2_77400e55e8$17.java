/*
 * Shows track info with no lookup result: title, artist, album and extra are cleared on the owning
 * activity, the item's own name and description are kept, and the track-info dialog still opens.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$17 implements Runnable {

    final Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$17(Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 parent, AudioItem audioItem) {
        activity = parent;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Here the controls refresh before infoReady is set, so they use whatever value the flag
        // had before.
        activity.refreshControls();
        activity.itemName = audioItem.title;
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackExtra = "";
        activity.itemDetail = audioItem.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

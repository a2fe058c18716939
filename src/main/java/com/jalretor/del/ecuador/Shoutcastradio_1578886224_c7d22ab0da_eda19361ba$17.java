/*
 * Runnable that ends a track-info lookup with no result. It removes the progress dialog, stops the
 * lookup and shows the track-info dialog for the item, with artist, title, album and extra left
 * blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$17 implements Runnable {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity;
    
    final AudioItem item;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$17(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the callback with a result, the controls are refreshed here before hasInfo
        // becomes true.
        activity.refreshControls();
        activity.itemTitle = item.title;
        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";
        activity.trackExtra = "";
        activity.itemUrl = item.url;
        activity.applyTrackInfo();
        activity.hasInfo = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

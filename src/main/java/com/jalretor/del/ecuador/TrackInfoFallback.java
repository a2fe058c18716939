/*
 * Runnable that opens the track info dialog with only the item's title and description, clearing
 * artist, title, album and comment after closing the progress dialog and stopping the loading.
 */
package com.jalretor.del.ecuador;

final class TrackInfoFallback implements Runnable {

    final Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity;
    final AudioItem item;

    TrackInfoFallback(Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity,
                      AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLoading();
        // refreshTrackInfo runs here before the fields are set and before trackInfoAvailable
        // becomes true.
        activity.refreshTrackInfo();
        activity.infoItemTitle = item.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        activity.updateTrackInfo();
        activity.trackInfoAvailable = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

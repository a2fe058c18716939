/*
 * Callback for a track info request from the station activity. When info arrives, it closes the
 * progress dialog, stops the loading, fills the activity's info fields from trackInfo and the
 * audio item, marks the info as available and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886401_31de6e8950_d0703ab209$16 implements TrackInfoCallback {

    final Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity;
    final AudioItem item;

    Shoutcastradio_1578886401_31de6e8950_d0703ab209$16(Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity,
                      AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLoading();
        activity.infoItemTitle = item.title;
        // A null trackInfo leaves artist, title and album empty, while the item's title and
        // description are still shown.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoTitle = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        // The fields are set before updateTrackInfo and refreshTrackInfo run, and the dialog opens
        // last, after trackInfoAvailable is true.
        activity.updateTrackInfo();
        activity.trackInfoAvailable = true;
        activity.refreshTrackInfo();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

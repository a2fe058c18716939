/*
 * Closes the progress dialog, stops the lookup and shows the track-info dialog using only the
 * audio item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable{

    final Shoutcastradio_Player activity;
    final AudioItem audioItem;

    Shoutcastradio_Player$17(final Shoutcastradio_Player activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoTitle = audioItem.title;
        // Artist, track, album and comment are blanked so nothing from an earlier lookup is shown.
        activity.infoArtist = "";
        activity.infoTrack = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

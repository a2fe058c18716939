/*
 * Callback for a finished track-info lookup: it closes the progress dialog, stops the lookup,
 * fills the activity's info fields from the item's title and description and the returned artist,
 * title and album, applies them, marks the info as loaded, refreshes the controls and shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$16 implements TrackInfoCallback {

    final Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity;
    final AudioItem item;

    Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$16(Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoName = item.title;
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
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        // Set before refreshControls runs, whereas the Runnable path runs refreshControls first.
        activity.infoLoaded = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles the result of a track-info lookup by closing the progress dialog, stopping the lookup,
 * filling the activity's info fields and showing the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity;

    Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$16(Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoName = item.title;
        // Name and path always come from the item; a null result leaves artist, title and album
        // empty and still shows the dialog.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoTitle = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoExtra = "";
        activity.infoPath = item.url;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fills the player's track-info fields from a finished lookup and shows the track-info dialog,
 * after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback{

    final Shoutcastradio_Player activity;
    final AudioItem audioItem;

    Shoutcastradio_Player$16(final Shoutcastradio_Player activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }


    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = audioItem.title;
        // With no track info, artist, track and album are blanked so values from an earlier lookup
        // do not show; title and description come from the audio item in both cases.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoTrack = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        }
        else {
            activity.infoArtist = "";
            activity.infoTrack = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

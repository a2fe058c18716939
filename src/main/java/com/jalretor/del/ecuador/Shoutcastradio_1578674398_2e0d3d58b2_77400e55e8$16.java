/*
 * Fills the owning activity's track fields from a track-info lookup for one audio item, then
 * replaces the progress dialog with the track-info dialog. The lookup is stopped and the progress
 * dialog removed first; applyTrackInfo runs once the fields are set, and infoReady is set before
 * the controls refresh.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$16 implements TrackInfoCallback {

    final Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$16(Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 parent, AudioItem audioItem) {
        activity = parent;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.itemName = audioItem.title;
        // With no track info, title, artist and album are cleared to empty strings rather than
        // keeping values from an earlier track.
        if (trackInfo != null) {
            activity.trackTitle = trackInfo.title;
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
        }
        else {
            activity.trackTitle = "";
            activity.trackArtist = "";
            activity.trackAlbum = "";
        }
        activity.trackExtra = "";
        activity.itemDetail = audioItem.description;
        activity.applyTrackInfo();
        // Set before refreshControls, so the refresh already sees the info as ready.
        activity.infoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

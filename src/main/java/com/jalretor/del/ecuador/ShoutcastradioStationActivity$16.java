/*
 * Copies a looked-up TrackInfo for one audio item into the station activity's info fields, then
 * replaces the progress dialog with the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioStationActivity$16 implements TrackInfoCallback {
    final ShoutcastradioStationActivity activity;
    final AudioItem item;

    ShoutcastradioStationActivity$16(ShoutcastradioStationActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // When no track info arrived, the dialog still opens. Title and URL come from the item,
        // and the track title, artist and album are set to empty strings.
        if (trackInfo != null) {
            this.activity.infoTrackTitle = trackInfo.title;
            this.activity.infoTrackArtist = trackInfo.artist;
            this.activity.infoTrackAlbum = trackInfo.album;
        } else {
            this.activity.infoTrackTitle = "";
            this.activity.infoTrackArtist = "";
            this.activity.infoTrackAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        // applyTrackInfo is called only once every info field, comment and URL included, holds its
        // new value.
        this.activity.applyTrackInfo();
        this.activity.infoAvailable = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Callback that fills the activity's track-info fields from the item and the returned TrackInfo,
 * closes the progress dialog, cancels the outstanding request and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity,
                              AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshMenu();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

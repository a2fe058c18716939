/*
 * Receives track info for one AudioItem, closes the getting-track-info dialog, fills the
 * activity's track fields from the item and the info, and then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class TrackInfoListener implements TrackInfoCallback {
    final AudioItem item;
    final RadioPlayerActivity activity;

    TrackInfoListener(RadioPlayerActivity parent, AudioItem audioItem) {
        this.activity = parent;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.refreshPlayer();
        this.activity.trackTitle = this.item.title;
        // A null info leaves artist, album and genre empty, so no value from an earlier track
        // stays in those fields.
        if (info != null) {
            this.activity.trackArtist = info.artist;
            this.activity.trackAlbum = info.album;
            this.activity.trackGenre = info.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.updateTrackLabel();
        // The loaded flag is set and the dialog prepared only after every track field has been
        // filled.
        this.activity.trackInfoLoaded = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

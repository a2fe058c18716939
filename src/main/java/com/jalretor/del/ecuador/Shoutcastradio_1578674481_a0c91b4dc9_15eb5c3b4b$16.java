/*
 * Track-info callback that closes the in-progress dialog and stops the lookup. It then fills the
 * activity's info fields: the name and description always come from the audio item, title, artist
 * and album come from the result or are blank when it is null, and the comment is always blank.
 * Finally it applies the fields, marks the dialog ready, refreshes the controls and shows the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$16 implements TrackInfoCallback {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$16(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoName = this.audioItem.title;
        // A null trackInfo is not an error here; it still opens the dialog, just with blank title,
        // artist and album.
        if (trackInfo != null) {
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
        }
        else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        // Set ready before showDialog(2). Unlike the no-info path, refreshControls runs after this
        // flag is set.
        this.activity.infoDialogReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

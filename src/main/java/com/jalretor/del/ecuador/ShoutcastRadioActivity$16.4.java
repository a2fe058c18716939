/*
 * Callback for a track-info lookup on one AudioItem. It closes the progress dialog, stops the
 * lookup, copies artist, title and album onto the activity together with the item's title and
 * description, applies them, and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastRadioActivity$16 implements TrackInfoCallback {
    final ShoutcastRadioActivity activity;
    final AudioItem item;

    ShoutcastRadioActivity$16(ShoutcastRadioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoItemTitle = this.item.title;
        // A null result still opens the dialog, with artist, title and album set to empty strings.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoItemDescription = this.item.description;
        this.activity.applyTrackInfo();
        // Set before refreshControls and showDialog(2), which may depend on it.
        this.activity.showingTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Callback that ends a track-info lookup for one AudioItem: it closes the progress dialog, stops
 * the lookup, fills the activity's info fields from the result and the item, then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$16(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoName = this.item.name;
        // A null result still opens the dialog, with empty artist, title and album.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        // The comment is cleared in both cases, and the description always comes from the item,
        // not the result.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.infoAvailable = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

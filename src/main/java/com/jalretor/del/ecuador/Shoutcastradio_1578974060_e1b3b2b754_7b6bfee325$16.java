/*
 * Handles track info arriving for one item: it closes the lookup progress dialog, stops the
 * lookup, fills the activity's info fields and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$16 implements TrackInfoCallback {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$16(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer, AudioItem audioItem) {
        this.activity = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.audioItem.title;
        // Artist, album and genre come from trackInfo when present and are blanked when it is
        // null; title and description always come from the item, and comment is always blank.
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
        this.activity.infoDescription = this.audioItem.description;
        // The fields are set before applyTrackInfo and the dialog is shown last, so it displays
        // the new values.
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles a finished track-info lookup. It closes the progress dialog and stops the lookup, fills
 * the activity's info fields from the item and the result, refreshes them, marks the info as ready
 * and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674593_792ca7dec2_e20802669a$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1578674593_792ca7dec2_e20802669a activity;

    Shoutcastradio_1578674593_792ca7dec2_e20802669a$16(Shoutcastradio_1578674593_792ca7dec2_e20802669a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // Title and URL always come from the item. A null result leaves artist, album and genre
        // blank rather than keeping old values. The comment field is always cleared.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoGenre = "";
            this.activity.infoAlbum = "";
            this.activity.infoArtist = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        // The ready flag is set only after updateTrackInfo has used the new fields, and lookup
        // state is reset before the dialog opens.
        this.activity.trackInfoReady = true;
        this.activity.resetLookupState();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles the result of a track info lookup for one AudioItem: it closes the progress dialog,
 * stops the lookup, fills the activity's info fields from the item and the returned info, applies
 * them, marks the info ready, refreshes the controls and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$16 implements TrackInfoCallback {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity;
    final AudioItem item;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$16(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // With no info, artist, album and genre become empty strings rather than null, and the
        // title and URL from the item are still shown.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }

        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        // The ready flag is set after applyTrackInfo and before the controls are refreshed and the
        // dialog opens.
        this.activity.infoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

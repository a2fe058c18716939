/*
 * Handles a finished track info lookup for one audio item. It closes the progress dialog and ends
 * the lookup, then fills the activity's info fields from the result and opens the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;
    final AudioItem item;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$16(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Title and path always come from the item itself, never from the lookup result.
        this.activity.infoTitle = this.item.title;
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
        this.activity.infoPath = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoRequested = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

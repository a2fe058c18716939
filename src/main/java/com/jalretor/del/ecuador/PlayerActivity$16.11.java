/*
 * Callback that finishes a track-info lookup. It dismisses the waiting dialog, copies the item's
 * title and location plus any looked-up artist, album and genre into the activity, marks the info
 * ready, and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {
    final PlayerActivity outer;
    final AudioItem item;
    
    PlayerActivity$16 (final PlayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackTitle = this.item.title;
        // A null result still produces a dialog: artist, album and genre become empty strings, so
        // only the title and location carry data.
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackAlbum = info.album;
            this.outer.trackGenre = info.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackLocation = this.item.location;
        this.outer.applyTrackInfo();
        // The ready flag is set before refreshControls, so the refreshed controls see the info as
        // available.
        this.outer.trackInfoReady = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

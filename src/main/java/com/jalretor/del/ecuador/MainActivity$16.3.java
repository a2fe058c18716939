/*
 * Runs when a track-info lookup for one audio item finishes. It closes the progress dialog and
 * stops the lookup. It copies the item's title and URL and the looked-up artist, title and album
 * onto the activity, applies them, then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class MainActivity$16 implements TrackInfoCallback {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ MainActivity outer;

    MainActivity$16(MainActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.itemTitle = this.audioItem.title;
        // A null result still opens the dialog, with artist, title and album blanked.
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackTitle = info.title;
            this.outer.trackAlbum = info.album;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackTitle = "";
            this.outer.trackAlbum = "";
        }
        this.outer.trackComment = "";
        this.outer.itemUrl = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

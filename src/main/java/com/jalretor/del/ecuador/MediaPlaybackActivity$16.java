/*
 * Handles a finished track-info lookup for one AudioItem. It closes the progress dialog and stops
 * the lookup. It then fills the activity's info fields from the item and the result, and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$16 implements TrackInfoCallback {
    final MediaPlaybackActivity activity;
    final AudioItem item;

    MediaPlaybackActivity$16(MediaPlaybackActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // A null result leaves artist, album and genre as empty strings rather than null, so the
        // dialog always gets text.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUri = this.item.url;
        // applyTrackInfo runs only after every info field is set. trackInfoShown is set before
        // refreshControls runs.
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

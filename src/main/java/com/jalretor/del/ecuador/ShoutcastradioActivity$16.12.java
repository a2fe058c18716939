/*
 * Receives the looked-up info for one audio item, then closes the progress dialog and the lookup.
 * It fills the host's info fields and shows the track-info dialog. A null result still shows the
 * dialog, with blank artist, album and genre.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final AudioItem item;
    final ShoutcastradioActivity host;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this.host = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.host.stopTrackInfoLookup();
        this.host.infoTitle = this.item.title;
        if(info != null) {
            this.host.infoArtist = info.artist;
            this.host.infoAlbum = info.album;
            this.host.infoGenre = info.genre;
        } else {
            this.host.infoArtist = "";
            this.host.infoAlbum = "";
            this.host.infoGenre = "";
        }

        // The comment is blanked in both branches, and title and description always come from the
        // item rather than the lookup result.
        this.host.infoComment = "";
        this.host.infoDescription = this.item.description;
        // All fields are set before refreshTrackInfo and showDialog run, so both see the new
        // values.
        this.host.refreshTrackInfo();
        this.host.trackInfoRequested = true;
        this.host.removeTrackInfoCallbacks();
        this.host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

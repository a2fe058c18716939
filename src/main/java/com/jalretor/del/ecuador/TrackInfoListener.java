/*
 * Receives a track-info lookup result for one item, closes the progress dialog and stops the
 * lookup, fills the owner's info fields, then refreshes controls and shows the track-info dialog;
 * title and description come from the item.
 */
package com.jalretor.del.ecuador;

final class TrackInfoListener implements TrackInfoCallback {

    final AudioPlayer owner;
    final AudioItem item;

    TrackInfoListener(AudioPlayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.infoTitle = item.title;
        // A null result blanks artist, album and genre rather than keeping values from an earlier
        // track.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

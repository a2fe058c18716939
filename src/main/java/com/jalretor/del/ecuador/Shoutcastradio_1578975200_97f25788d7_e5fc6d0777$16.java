/*
 * Info callback that writes the owner's six track fields, title from the item, artist, album and
 * genre from the result, an empty comment and the item's URL as location, and then opens the info
 * dialog. Assignments follow the order of the owner's getTrackInfoLines.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$16 implements TrackInfoCallback {
    final Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$16(Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 activity, AudioItem _audioItem) {
        owner = activity;
        audioItem = _audioItem;
    }

    /**
     * A null trackInfo still opens the info dialog, with artist, album and genre blank. Dialog 3
     * is removed before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Calls stopTrackInfoLookup through the owner's wrapper before any field changes.
        owner.setupToShowTrackInfo();
        owner.trackTitle = audioItem.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackLocation = audioItem.url;
        // applyTrackInfo runs only once all six fields hold their new values.
        owner.setupTrackInfoFields();
        owner.showingTrackInfo = true;
        owner.refreshLabels();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles a finished track-info lookup for one audio item: closes the progress dialog, stops the
 * lookup, fills the activity's track fields from the result and the item, then opens the info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$16 implements TrackInfoCallback {
    final Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f outer;
    final AudioItem audioItem;

    Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$16(Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f activity, AudioItem item) {
        super();
        this.outer = activity;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.trackTitle = audioItem.title;
        // A null result still completes the flow: artist, album and genre become empty strings
        // instead of null.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackDescription = audioItem.description;
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        // The info dialog opens only after the loaded flag and controls are updated.
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

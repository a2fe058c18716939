/*
 * Fills the activity's track fields from looked-up track info, taking artist, album and genre from
 * the result or leaving them blank, and always using the item's own title and description with an
 * empty folder. It then replaces the progress dialog with the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150141_75c230b73b_75446c0310$16 implements TrackInfoCallback {
    final Shoutcastradio_1579150141_75c230b73b_75446c0310 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1579150141_75c230b73b_75446c0310$16(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity, AudioItem audioItem) {
        this.outer = activity;
    	this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
    	// A null trackInfo still leads to dialog 2, with empty artist, album and genre.
    	// trackInfoReady is set only after applyTrackInfo has run on the filled fields.
    	outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();

        outer.trackTitle = audioItem.title;
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackFolder = "";
        outer.trackDescription = audioItem.description;

        outer.applyTrackInfo();
        outer.trackInfoReady = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

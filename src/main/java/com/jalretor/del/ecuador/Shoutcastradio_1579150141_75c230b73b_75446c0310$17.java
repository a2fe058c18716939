package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150141_75c230b73b_75446c0310$17 implements Runnable {
    final Shoutcastradio_1579150141_75c230b73b_75446c0310 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1579150141_75c230b73b_75446c0310$17(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity, AudioItem audioItem) {
        this.outer = activity;
    	this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
    	// Fallback with no track info: only title and description are filled. Unlike the callback,
    	// refreshControls runs here before the fields and trackInfoReady are set.
    	outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();

        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackFolder = "";
        outer.trackDescription = audioItem.description;

        outer.applyTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

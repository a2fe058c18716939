/*
 * Shows the track info dialog using only the item's own title and description. It first clears the
 * progress dialog and stops the lookup, and leaves artist, album, genre and comment blank.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
    final ShoutcastradioPlayerActivity outer;
    final AudioItem item;

    ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;

        // applyTrackInfo runs only after all six track fields are assigned.
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

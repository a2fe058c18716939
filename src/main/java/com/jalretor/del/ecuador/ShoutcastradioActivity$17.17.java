/*
 * Fallback for a track-info lookup that yields nothing: it closes the progress dialog, stops the
 * lookup, fills the activity with the audio item's title and description, blanks every track
 * field, marks the info ready and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Here refreshControls runs before trackInfoReady is set, the reverse of the order in
        // ShoutcastradioActivity$16.
        this.activity.refreshControls();
        this.activity.itemTitle = this.audioItem.title;
        // All four track fields are cleared so no values from an earlier track remain on screen.
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackExtra = "";
        this.activity.itemDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

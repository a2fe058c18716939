/*
 * Runnable for the case with no track info result: it closes the progress dialog, stops the
 * lookup, fills the info fields from the audio item with blank title, artist, album and comment,
 * and shows the track info dialog. It differs from the callback in $16 in calling refreshControls
 * before infoDialogReady is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$17 implements Runnable {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$17(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // At this point infoDialogReady has not yet been set to true by this runnable.
        this.activity.refreshControls();
        this.activity.infoName = this.audioItem.title;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.infoDialogReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

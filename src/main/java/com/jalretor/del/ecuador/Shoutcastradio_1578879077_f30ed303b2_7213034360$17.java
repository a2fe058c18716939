/*
 * Fallback that shows the track-info dialog with only the item's own title and description, for
 * when no looked-up details are used. It closes the waiting dialog and stops the lookup first.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879077_f30ed303b2_7213034360$17 implements Runnable {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$17(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.activity = activity;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // refreshControls runs here before the fields are filled, the reverse of the order in the
        // callback in $16.
        this.activity.refreshControls();
        this.activity.trackTitle = this.audioItem.title;
        // Artist, album, year and comment are always blank on this path, the same as the
        // null-result case in $16.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fallback that shows the track-info dialog without lookup data. It dismisses the progress dialog,
 * stops the lookup and refreshes the controls before it fills the fields. Title and description
 * come from the item, and every other field is blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884924_a03551e159_2f8a8c790c$17 implements Runnable {
    final Shoutcastradio_1578884924_a03551e159_2f8a8c790c activity;
    final AudioItem item;

    Shoutcastradio_1578884924_a03551e159_2f8a8c790c$17(Shoutcastradio_1578884924_a03551e159_2f8a8c790c shoutcastradio_1578884924_a03551e159_2f8a8c790c, AudioItem audioItem) {
        this.activity = shoutcastradio_1578884924_a03551e159_2f8a8c790c;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

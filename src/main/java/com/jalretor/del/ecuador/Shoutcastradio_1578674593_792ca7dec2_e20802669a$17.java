/*
 * Runnable that shows the track-info dialog without lookup data. It closes the progress dialog,
 * stops the lookup, and fills only the title and URL from the item, blanking every other info
 * field before refreshing and showing the dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674593_792ca7dec2_e20802669a$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1578674593_792ca7dec2_e20802669a activity;

    Shoutcastradio_1578674593_792ca7dec2_e20802669a$17(Shoutcastradio_1578674593_792ca7dec2_e20802669a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoLookup();
        // Unlike the callback path, lookup state is reset here before the fields are filled.
        this.activity.resetLookupState();
        this.activity.infoTitle = this.item.title;
        this.activity.infoGenre = "";
        this.activity.infoAlbum = "";
        this.activity.infoArtist = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

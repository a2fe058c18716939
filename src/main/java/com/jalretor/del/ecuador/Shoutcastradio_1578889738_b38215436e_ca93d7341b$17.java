/*
 * Shows the track info dialog for one audio item with only its title and description, clearing
 * every track field to an empty string.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$17 implements Runnable {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b activity;
    final AudioItem item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$17(Shoutcastradio_1578889738_b38215436e_ca93d7341b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    /**
     * Unlike the TrackInfo callback, this restarts progress updates before the fields are set.
     * trackInfoAvailable is still set true, so the dialog opens without track details.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopProgressUpdates();
        this.activity.startProgressUpdates();
        this.activity.itemTitle = this.item.title;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackNotes = "";
        this.activity.itemDescription = this.item.description;
        this.activity.updateServiceDetails();
        this.activity.trackInfoAvailable = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for an audio item without fetched info: title and location come from
 * the item, and artist, album, genre and comment are left empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$17 implements Runnable {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$17(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;

    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.dismissTrackDialog();
        // The UI is refreshed here before the fields below are set, whereas the callback that
        // receives fetched info refreshes after setting them.
        this.activity.updateUI();

        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.audioItem.url;
        this.activity.formatTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

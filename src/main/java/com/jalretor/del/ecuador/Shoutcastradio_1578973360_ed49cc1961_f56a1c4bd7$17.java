/*
 * Runnable that shows the track-info dialog for one audio item without looked-up details: the
 * progress dialog is removed, and only the item's title and URL are filled in.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$17 implements Runnable {
    final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity;
    final AudioItem item;

    Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$17(final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 shoutcastradioActivity, final AudioItem audioItem) {
        this.activity = shoutcastradioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.clearTrackInfo(this.activity);
        // prepareTrackDialog runs here before the track fields are assigned, and refreshTrackView
        // runs after them.
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.prepareTrackDialog(this.activity);
        this.activity.trackName = this.item.title;
        // Artist, album, genre and comment are always empty on this path.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.refreshTrackView(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

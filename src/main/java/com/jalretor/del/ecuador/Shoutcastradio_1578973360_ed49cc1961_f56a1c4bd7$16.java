/*
 * Callback for a finished track-info lookup on one audio item: it closes the progress dialog,
 * fills the activity's track fields and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$16 implements TrackInfoCallback {
    final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity;
    final AudioItem item;

    Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$16(final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 shoutcastradioActivity, final AudioItem audioItem) {
        this.activity = shoutcastradioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.clearTrackInfo(this.activity);
        this.activity.trackName = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and genre empty; name and
        // URL come from the item itself in both cases.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        // Here the fields are set before refreshTrackView and prepareTrackDialog run, and
        // trackInfoShown is set before the dialog is shown.
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.refreshTrackView(this.activity);
        this.activity.trackInfoShown = true;
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.prepareTrackDialog(this.activity);
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

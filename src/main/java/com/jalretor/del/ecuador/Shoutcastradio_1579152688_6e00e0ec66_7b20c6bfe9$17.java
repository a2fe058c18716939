/*
 * Fallback run when no track info is available: it closes the progress dialog and shows the info
 * dialog built only from the audio item's title and description, with artist, album, genre and
 * comment blanked. Unlike the track-info callback, it calls cacheTrackInfo before the fields are
 * reset rather than after.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$17 implements Runnable {
    final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$17(
            final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity,
            final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.restoreActivityAfterTrackInfoRequest();
        this.activity.cacheTrackInfo();
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        this.activity.sendSongInfoToNotificationBar();
        this.activity.hasTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

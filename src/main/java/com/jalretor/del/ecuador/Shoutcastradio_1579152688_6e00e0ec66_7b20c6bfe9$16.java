/*
 * Callback for a track-info request on an audio item: it closes the progress dialog, restores the
 * activity, then fills the activity's info fields from the track info, or with empty strings when
 * none came back, while title and description always come from the audio item. The fields are set
 * before the notification update, the caching and the info dialog, so each of those sees the new
 * values.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$16 implements TrackInfoCallback {
    final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$16(
            final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity,
            final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.restoreActivityAfterTrackInfoRequest();
        this.activity.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        this.activity.sendSongInfoToNotificationBar();
        this.activity.hasTrackInfo = true;
        this.activity.cacheTrackInfo();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles the track info for one audio item: it closes the waiting dialog, clears the activity's
 * track fields and fills them again from the item and the info. It then refreshes the track views
 * and opens the track info dialog. The title and URL always come from the item, never from the
 * info.
 */
package com.jalretor.del.ecuador;

final class AudioItemInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1578947682_0f340abce1_03e5352943 activity;
    final AudioItem item;

    AudioItemInfoCallback(Shoutcastradio_1578947682_0f340abce1_03e5352943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfo();
        this.activity.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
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
        activity.updateTrackViews();
        activity.showingTrackInfo = true;
        activity.resetTrackState();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

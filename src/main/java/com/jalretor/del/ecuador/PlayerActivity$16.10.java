/*
 * Receives track info for one AudioItem and shows it in the activity's track-info dialog. It first
 * removes the progress dialog and cancels the pending timeout. It then copies the station name and
 * URL, plus the artist, title and album (or blanks for a null result), into the activity. Finally
 * it refreshes the views and shows the dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$16(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.cancelTrackInfoTimeout();
        // A null result still opens the dialog, with empty artist, title and album; the comment
        // field is blank in both branches.
        if (trackInfo != null) {
            this.activity.stationName = this.item.name;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackComment = "";
            this.activity.stationUrl = this.item.url;
            this.activity.updateTrackInfo();
            this.activity.trackInfoShown = true;
            this.activity.updatePlayerViews();
            this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        } else {
            this.activity.stationName = this.item.name;
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
            this.activity.trackComment = "";
            this.activity.stationUrl = this.item.url;
            this.activity.updateTrackInfo();
            this.activity.trackInfoShown = true;
            this.activity.updatePlayerViews();
            this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        }
    }
}

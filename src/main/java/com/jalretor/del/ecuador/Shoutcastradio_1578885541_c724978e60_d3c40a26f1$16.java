/*
 * Fills the activity's track fields from fetched track info in a fixed order: remove the progress
 * dialog, set and format the fields, mark them ready, refresh the UI, then show the info dialog.
 */
package com.jalretor.del.ecuador;

/** Shows the track info dialog once the track info has been fetched. */
final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$16(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;

    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.dismissTrackDialog();
        this.activity.trackTitle = this.audioItem.title;
        // A null trackInfo still opens the dialog, with artist, album and genre left empty; title
        // and location come from the audio item either way.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackLocation = this.audioItem.url;
        this.activity.formatTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.updateUI();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

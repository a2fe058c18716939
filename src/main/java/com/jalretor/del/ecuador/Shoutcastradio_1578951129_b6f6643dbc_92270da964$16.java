/*
 * Fills the activity's track info fields for one audio item and then shows the info dialog. It
 * removes the progress dialog first and clears the fields before setting them. Station and url
 * come from the audio item. Artist, title and album come from the fetched info, or become empty
 * strings when it is null.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog once the info for an audio item has been fetched.
 */
final class Shoutcastradio_1578951129_b6f6643dbc_92270da964$16 implements TrackInfoCallback {
    final Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578951129_b6f6643dbc_92270da964$16(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo tinfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.clearTrackInfo(this.activity);
        this.activity.infoStation = this.audioItem.title;
        if (tinfo != null) {
            this.activity.infoArtist = tinfo.artist;
            this.activity.infoTitle = tinfo.title;
            this.activity.infoAlbum = tinfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        // The comment field is emptied whether or not info was fetched.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.updateTrackInfo(this.activity);
        // The ready flag is set before the views are refreshed and the dialog is shown.
        this.activity.trackInfoReady = true;
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.refreshTrackInfoViews(this.activity);
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

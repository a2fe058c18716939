/*
 * Fills the activity's track-info fields from a TrackInfo result and the captured item, then shows
 * the track-info dialog in place of the progress dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$16 implements TrackInfoCallback {
    final Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity;
    final AudioItem item;

    Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$16(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.jalretor.del.ecuador.TrackInfoCallback
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.resetTrackState();
        // The item title and url come from the captured item whether or not info arrived; a null
        // info blanks artist, title and album instead of leaving values from an earlier track.
        this.activity.infoItemTitle = this.item.title;
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoTrackTitle = info.title;
            this.activity.infoAlbum = info.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTrackTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoItemUrl = this.item.url;
        this.activity.refreshTrackDisplay();
        // trackInfoReady is set after refreshTrackDisplay and before the dialogs change, so the
        // info dialog opens with the flag already true.
        this.activity.trackInfoReady = true;
        this.activity.hideTrackDialog();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

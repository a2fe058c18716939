/*
 * Resets the activity's track display for one AudioItem by keeping the item's title and
 * description, emptying artist, album, genre and comment, marking track info as loaded and showing
 * the track info dialog. These are the same field values TrackInfoListener sets when its info is
 * null.
 */
package com.jalretor.del.ecuador;

final class TrackResetRunnable implements Runnable {
    final AudioItem item;
    final RadioPlayerActivity activity;

    TrackResetRunnable(RadioPlayerActivity parent, AudioItem audioItem) {
        this.activity = parent;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.refreshPlayer();
        this.activity.prepareTrackInfoDialog();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.updateTrackLabel();
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Opens the track-info dialog with only the audio item's title and URL. It first removes the
 * waiting dialog, cancels the timeout and refreshes the now-playing view, then clears artist,
 * album, genre and comment.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog without track details.
 */
final class TrackInfoFallbackTask implements Runnable {
    private final Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner;
    private final AudioItem item;

    TrackInfoFallbackTask(Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.cancelTrackInfoTimeout();
        owner.refreshNowPlaying();
        
        owner.dialogTitle = item.title;
        owner.dialogArtist = "";
        owner.dialogAlbum = "";
        owner.dialogGenre = "";
        owner.dialogComment = "";
        owner.dialogUrl = item.url;
        // The fields are written before updateTrackInfoFields and showDialog so the dialog shows
        // this item.
        owner.updateTrackInfoFields();
        owner.trackInfoAvailable = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fills the track-info fields of mediaPlayer when a TrackInfoCallback result arrives for one
 * AudioItem, then swaps the progress dialog for the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer;

    Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$16(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer, AudioItem paramAudioItem) {
        this.mediaPlayer = mediaPlayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is dismissed and the lookup stopped before any field is written.
        this.mediaPlayer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.stopTrackInfoLookup(this.mediaPlayer);
        this.mediaPlayer.infoTitle = this.item.title;
        // A null trackInfo still leads to the dialog, with artist, album and genre set to empty
        // strings; title and location always come from the AudioItem, and comment is always empty.
        if (trackInfo != null) {
            this.mediaPlayer.infoArtist = trackInfo.artist;
            this.mediaPlayer.infoAlbum = trackInfo.album;
            this.mediaPlayer.infoGenre = trackInfo.genre;
        } else {
            this.mediaPlayer.infoArtist = "";
            this.mediaPlayer.infoAlbum = "";
            this.mediaPlayer.infoGenre = "";
        }
        this.mediaPlayer.infoComment = "";
        this.mediaPlayer.infoLocation = this.item.url;
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.updateTrackInfo(this.mediaPlayer);
        this.mediaPlayer.trackInfoReady = true;
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.refreshControls(this.mediaPlayer);
        this.mediaPlayer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runnable that first removes the progress dialog and stops the lookup, then shows the track info
 * dialog with only the AudioItem's title and URL, leaving artist, album, genre and comment empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer;

    Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$17(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer, AudioItem paramAudioItem) {
        this.mediaPlayer = mediaPlayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.mediaPlayer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.stopTrackInfoLookup(this.mediaPlayer);
        // Unlike the callback in the $16 class, this refreshes the controls before the info fields
        // are filled and before trackInfoReady becomes true.
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.refreshControls(this.mediaPlayer);
        this.mediaPlayer.infoTitle = this.item.title;
        this.mediaPlayer.infoArtist = "";
        this.mediaPlayer.infoAlbum = "";
        this.mediaPlayer.infoGenre = "";
        this.mediaPlayer.infoComment = "";
        this.mediaPlayer.infoLocation = this.item.url;
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.updateTrackInfo(this.mediaPlayer);
        this.mediaPlayer.trackInfoReady = true;
        this.mediaPlayer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

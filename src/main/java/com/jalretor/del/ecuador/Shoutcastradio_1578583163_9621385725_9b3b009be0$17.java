/*
 * Runnable that shows the track info dialog for one AudioItem using only the item's title and
 * description, with song, artist, album and extra cleared to empty strings. It closes the progress
 * dialog and stops the lookup first. Unlike the TrackInfoCallback path, refreshControls runs here
 * before trackInfoRequested is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578583163_9621385725_9b3b009be0$17 implements Runnable {
    private final AudioItem item;
    private final Shoutcastradio_1578583163_9621385725_9b3b009be0 outer;

    Shoutcastradio_1578583163_9621385725_9b3b009be0$17(Shoutcastradio_1578583163_9621385725_9b3b009be0 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.refreshControls();
        outer.infoTitle = this.item.title;
        outer.infoSong = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.infoDetails = this.item.description;
        this.outer.applyTrackInfo();
        outer.trackInfoRequested = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for one item using only its title and description, with every other
 * field blanked. Unlike the lookup callback, it calls prepareInfoDialog before the fields are
 * filled and updateTrackInfo runs.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_Player activity;

    Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.finishLookup();
        this.activity.prepareInfoDialog();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runnable that opens the track-info dialog for one audio item with only its title and URL filled
 * in and artist, album, genre and comment cleared. It matches the null-result path of the
 * TrackInfo callback, except that refreshControls runs before the fields are set and the shown
 * flag is raised.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final /* synthetic */ ShoutcastradioActivity activity;
    final /* synthetic */ AudioItem audioItem;

    ShoutcastradioActivity$17(ShoutcastradioActivity main, AudioItem audioitem) {
        this.activity = main;
        this.audioItem = audioitem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        this.activity.applyTrackInfo();
        this.activity.infoDialogShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runnable that shows the track-info dialog when no details can be fetched. It closes the progress
 * dialog and stops the lookup, then fills the title and URL from the audio item. Every other
 * detail field is blanked. Unlike the callback path, controls are refreshed before the fields are
 * set.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable
{
    final /* synthetic */ PlayerActivity activity;
    final /* synthetic */ AudioItem audioItem;
    
    PlayerActivity$17(final PlayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.audioItem.url;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

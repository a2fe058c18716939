/*
 * Runnable fallback for a track-info lookup that yields nothing. It shows the track-info dialog
 * with only the item's title and description filled in.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
    private final ShoutcastradioActivity activity;
    
    private final AudioItem item;
    
    ShoutcastradioActivity$17(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same result as a null TrackInfo, except refreshControls runs before the fields are filled.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Here refreshControls sees showingTrackInfo at its previous value, because the flag is
        // set only after the fields are applied.
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

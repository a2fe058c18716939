/*
 * Fills the activity's info fields from a track-info lookup for one AudioItem and then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
    private final ShoutcastradioActivity activity;
    
    private final AudioItem item;
    
    ShoutcastradioActivity$16(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // The progress dialog is removed and the lookup stopped before anything else, so no second
        // result is handled.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // A null info still opens the dialog, with artist, album and genre blanked. The title and
        // description always come from the item, not the lookup.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        // The order is applyTrackInfo, then the showingTrackInfo flag, then refreshControls, so
        // the controls are refreshed with the flag already set.
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

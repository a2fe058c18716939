/*
 * Receives the result of a track info lookup for one item, closing the progress dialog and
 * stopping the lookup before it copies the result into the activity's info fields and shows the
 * info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Fills the track info fields for item and shows dialog 2 once info arrives.
 */
final class PlayerActivity$16 implements TrackInfoListener
{
    final PlayerActivity activity;
    final AudioItem item;
    
    PlayerActivity$16(final PlayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoItemTitle = this.item.title;
        // A null result still opens the dialog, with artist, title and album blank.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoTitle = info.title;
            this.activity.infoAlbum = info.album;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        // The lookup supplies no comment, so it is always cleared.
        this.activity.infoComment = "";
        this.activity.infoItemUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

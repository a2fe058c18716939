/*
 * Completion callback for a track info lookup on one AudioItem: it closes the progress dialog and
 * stops the lookup. It then fills the activity's info fields from the result and opens the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
    ShoutcastradioActivity$16(final ShoutcastradioActivity owner, final AudioItem item) {
        this.owner=owner;
        this.item=item;
    }
    
    @Override
	public final void onTrackInfo(final TrackInfo info) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.infoName = this.item.name;
        // A null result gives empty artist, title and album, so no earlier values remain.
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoTitle = info.title;
            this.owner.infoAlbum = info.album;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoTitle = "";
            this.owner.infoAlbum = "";
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        this.owner.applyTrackInfo();
        // Set after applyTrackInfo and before refreshControls, so the refreshed controls see the
        // info as ready.
        this.owner.infoReady = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
    
    final ShoutcastradioActivity owner;
    final AudioItem item;
}

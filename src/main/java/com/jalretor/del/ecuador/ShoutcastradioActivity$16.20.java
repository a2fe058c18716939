/*
 * Receives looked-up details for one audio item. It closes the progress dialog, stops the lookup,
 * fills the owner's info fields, marks them ready and then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
    final AudioItem audioItem;
    
    final ShoutcastradioActivity owner;
    
    ShoutcastradioActivity$16(final ShoutcastradioActivity owner, final AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.infoTitle = this.audioItem.title;
        // A null result still shows the dialog, with the item's title and description and empty
        // artist, song and album.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoSongTitle = trackInfo.songTitle;
            this.owner.infoAlbum = trackInfo.album;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoSongTitle = "";
            this.owner.infoAlbum = "";
        }
        // The comment is always cleared, since the lookup result never supplies one.
        this.owner.infoComment = "";
        this.owner.infoDescription = this.audioItem.description;
        this.owner.applyTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

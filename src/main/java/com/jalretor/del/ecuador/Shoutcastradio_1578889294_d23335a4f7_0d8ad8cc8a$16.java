/*
 * Fills the owner's selected-track fields when track info arrives for one AudioItem, then swaps
 * the waiting dialog for the track info dialog. Title and URL always come from the item, and the
 * comment is always empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$16 implements TrackInfoCallback
{
    final AudioItem item;
    final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a owner;
    
    Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$16(final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a ctx, final AudioItem i) {
        this.owner = ctx;
        this.item = i;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.clearTrackInfo();
        this.owner.selectedTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and genre set to empty strings.
        if (trackInfo != null) {
            this.owner.selectedArtist = trackInfo.artist;
            this.owner.selectedAlbum = trackInfo.album;
            this.owner.selectedGenre = trackInfo.genre;
        }
        else {
            this.owner.selectedArtist = "";
            this.owner.selectedAlbum = "";
            this.owner.selectedGenre = "";
        }
        this.owner.selectedComment = "";
        this.owner.selectedUrl = this.item.url;
        // The fields are set before applyTrackInfo and refreshDisplay run, so both see the new
        // values.
        this.owner.applyTrackInfo();
        this.owner.showingTrackInfo = true;
        this.owner.refreshDisplay();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for one AudioItem using only its title and URL, after closing the
 * waiting dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$17 implements Runnable
{
    final AudioItem item;
    final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a owner;
    
    Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$17(final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a ctx, final AudioItem i) {
        this.owner = ctx;
        this.item = i;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.clearTrackInfo();
        // Unlike the track info callback, this refreshes the display right after clearing, before
        // the fields are filled.
        this.owner.refreshDisplay();
        this.owner.selectedTitle = this.item.title;
        // Sets comment, genre, artist and album to the empty string in one chained assignment.
        this.owner.selectedAlbum = (this.owner.selectedArtist = (this.owner.selectedGenre = (this.owner.selectedComment = "")));
        this.owner.selectedUrl = this.item.url;
        this.owner.applyTrackInfo();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

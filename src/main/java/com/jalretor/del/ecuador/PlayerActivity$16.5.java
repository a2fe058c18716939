/*
 * Fills the activity's track fields once a track-info lookup returns, then shows the track-info
 * dialog. It first closes the progress dialog and stops the lookup. Title and URL always come from
 * the audio item. Artist, album and genre come from the result, or are blanked when it is null.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback
{
    final /* synthetic */ PlayerActivity outer;
    final /* synthetic */ AudioItem audioItem;
    
    PlayerActivity$16(final PlayerActivity outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackTitle = this.audioItem.title;
        // A null result still opens the dialog, with only the title and URL filled.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackUrl = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.showingTrackInfo = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

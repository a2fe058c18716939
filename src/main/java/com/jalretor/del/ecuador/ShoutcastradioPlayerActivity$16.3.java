/*
 * Fills the activity's track-info dialog fields when a track info lookup returns, then shows that
 * dialog. It first removes the progress dialog and calls stopTrackInfoLookup, takes title and URL
 * from the held AudioItem and artist, title and album from the result, then calls applyTrackInfo,
 * marks the dialog as shown, refreshes controls and opens it.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback
{
    final ShoutcastradioPlayerActivity outer;
    final AudioItem audioItem;
    
    ShoutcastradioPlayerActivity$16(final ShoutcastradioPlayerActivity activity, final AudioItem audioItem) {
        outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.dialogItemTitle = audioItem.title;
        String album;
        // A null result gives empty strings, not nulls, for artist, track title and album.
        if (trackInfo != null) {
            outer.dialogArtist = trackInfo.artist;
            outer.dialogTrackTitle = trackInfo.title;
            album = trackInfo.album;
        }
        else {
            final String empty = "";
            album = empty;
            outer.dialogArtist = empty;
            outer.dialogTrackTitle = empty;
        }
        outer.dialogAlbum = album;
        outer.dialogComment = "";
        outer.dialogItemUrl = audioItem.url;
        outer.applyTrackInfo();
        outer.trackInfoDialogShown = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

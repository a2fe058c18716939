/*
 * Shows the track-info dialog for an AudioItem when no lookup result is available. It removes the
 * progress dialog and calls stopTrackInfoLookup, then sets the item title and URL, blanks artist,
 * track title, album and comment, applies them, marks the dialog as shown and opens it.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable
{
    final ShoutcastradioPlayerActivity outer;
    final AudioItem audioItem;
    
    ShoutcastradioPlayerActivity$17(final ShoutcastradioPlayerActivity activity, final AudioItem audioItem) {
        outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Here refreshControls runs before the fields are set, unlike in the track-info callback.
        outer.refreshControls();
        outer.dialogItemTitle = audioItem.title;
        final String empty = "";
        outer.dialogArtist = empty;
        outer.dialogTrackTitle = empty;
        outer.dialogAlbum = empty;
        outer.dialogComment = "";
        outer.dialogItemUrl = audioItem.url;
        outer.applyTrackInfo();
        outer.trackInfoDialogShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

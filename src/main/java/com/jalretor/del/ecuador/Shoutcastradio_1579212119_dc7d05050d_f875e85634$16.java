/*
 * Handles a finished track info lookup for one AudioItem: it closes the progress dialog, stops the
 * lookup, fills the owner's info fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212119_dc7d05050d_f875e85634$16 implements TrackInfoCallback {
    final Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner;
    final AudioItem item;

    Shoutcastradio_1579212119_dc7d05050d_f875e85634$16(Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and details blank; title and
        // description always come from the item.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoDetails = trackInfo.description;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoDetails = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        // All info fields are set before applyTrackInfo and showDialog run.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Shows the track info dialog for one AudioItem with only the item's title and description,
 * leaving the artist, album, details and comment fields blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212119_dc7d05050d_f875e85634$17 implements Runnable {
    final Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner;
    final AudioItem item;

    Shoutcastradio_1579212119_dc7d05050d_f875e85634$17(Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        // Unlike the TrackInfoCallback path, controls are refreshed here before showingTrackInfo
        // is set.
        owner.refreshControls();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoDetails = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Track-info callback for one AudioItem. It closes the progress dialog and stops the lookup, fills
 * the outer activity's track fields from the item and the lookup result, applies them, then
 * refreshes controls and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880362_6428dc845c_06325875da$16
        implements TrackInfoCallback
{
    final Shoutcastradio_1578880362_6428dc845c_06325875da outer;
    final AudioItem item;

    Shoutcastradio_1578880362_6428dc845c_06325875da$16(final Shoutcastradio_1578880362_6428dc845c_06325875da outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackTitle = this.item.title;
        // A null result blanks artist, album and genre, so no values from an earlier track remain.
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
        this.outer.trackExtraInfo = "";
        this.outer.trackDescription = this.item.description;
        this.outer.applyTrackInfo();
        // Set before refreshControls and dialog 2, which come after it in this order.
        this.outer.trackInfoReady = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

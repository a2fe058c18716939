/*
 * Callback that finishes a track-info lookup for one item: it closes the in-progress dialog, stops
 * the lookup, fills the outer info fields, then applies them, marks them ready, refreshes the
 * controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer;

    Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$16(Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // com.jalretor.del.ecuador.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.infoTitle = this.item.title;
        // A null result leaves artist, album and genre as empty strings rather than null; title
        // and description come from the item either way.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        // applyTrackInfo runs only after every info field is assigned, and the ready flag is set
        // before the dialog opens.
        this.outer.applyTrackInfo();
        this.outer.trackInfoReady = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

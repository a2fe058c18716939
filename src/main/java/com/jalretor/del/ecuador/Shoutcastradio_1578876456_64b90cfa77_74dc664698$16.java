/*
 * Ends a track-info lookup for one AudioItem: it closes the progress dialog, stops the lookup,
 * fills the owner's info fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876456_64b90cfa77_74dc664698$16
        implements
        TrackInfoCallback {

    final AudioItem item;

    final Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner;

    Shoutcastradio_1578876456_64b90cfa77_74dc664698$16(Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner, AudioItem audioItem) {
        super();
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();

        owner.infoStationName = item.title;

        // A null trackInfo still opens the dialog, with blank artist, title and album; station
        // name and URL always come from the item.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoTitle = trackInfo.title;
            owner.infoAlbum = trackInfo.album;
        } else {
            owner.infoArtist = "";
            owner.infoTitle = "";
            owner.infoAlbum = "";
        }
        owner.infoExtra = "";
        owner.infoStationUrl = item.url;

        // Runs after every info field is set; showingTrackInfo is set before refreshControls runs.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;

        owner.refreshControls();

        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

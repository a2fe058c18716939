/*
 * Shows the track info dialog for one AudioItem with only the station name and URL filled, every
 * other info field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876456_64b90cfa77_74dc664698$17
        implements
        Runnable {

    final AudioItem item;

    final Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner;

    Shoutcastradio_1578876456_64b90cfa77_74dc664698$17(Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner, AudioItem audioItem) {
        super();
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        // Unlike the callback path, controls are refreshed here before the info fields are set and
        // before showingTrackInfo becomes true.
        owner.refreshControls();

        owner.infoStationName = item.title;

        owner.infoArtist = "";
        owner.infoTitle = "";
        owner.infoAlbum = "";
        owner.infoExtra = "";

        owner.infoStationUrl = item.url;

        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

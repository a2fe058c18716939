/*
 * Finishes a track-info lookup for one audio item: it dismisses the progress dialog, stops the
 * lookup, fills the owner's track-info fields and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$16 implements TrackInfoCallback {

    final AudioItem item;

    final Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 owner;

    Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$16(Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 shoutcastradio_1578875532_3f29204fdb_d20557c0a4,
                                                       AudioItem audioitem) {
        owner = shoutcastradio_1578875532_3f29204fdb_d20557c0a4;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, song and album blanked so that values
        // from an earlier lookup are not shown.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoSong = trackInfo.title;
            owner.trackInfoAlbum = trackInfo.album;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoSong = "";
            owner.trackInfoAlbum = "";
        }
        // Extra is always blank and the description always comes from the item, whatever the
        // lookup returned.
        owner.trackInfoExtra = "";
        owner.trackInfoDescription = item.description;
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

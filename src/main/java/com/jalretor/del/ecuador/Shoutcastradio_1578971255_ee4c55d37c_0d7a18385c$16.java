/*
 * Receives track info for one audio item, closes the progress dialog, copies the details onto
 * owner and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$16
        implements TrackInfoCallback {

    Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$16(Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c shoutcastradio_1578971255_ee4c55d37c_0d7a18385c, AudioItem audioitem) {
        owner = shoutcastradio_1578971255_ee4c55d37c_0d7a18385c;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.title = item.title;
        // Null info blanks the artist and album fields rather than keeping values from an earlier
        // track.
        if (trackinfo != null) {
            owner.artist = trackinfo.artist;
            owner.album_title = trackinfo.album;
            owner.album_artist = trackinfo.albumArtist;
        } else {
            owner.artist = "";
            owner.album_title = "";
            owner.album_artist = "";
        }
        owner.description = "";
        owner.image_url = item.imageUrl;
        // The fields are filled before applyTrackInfo and showDialog, so both show this item's
        // details.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c owner;
}

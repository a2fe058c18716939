package com.jalretor.del.ecuador;

/**
 * Fills the activity's track fields from the fetched track info and swaps the progress dialog for
 * the track info dialog.
 */
final class Shoutcastradio_1579059771_821d8e8e19_98de1e3819$16 implements TrackInfoCallback {
    final Shoutcastradio_1579059771_821d8e8e19_98de1e3819 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579059771_821d8e8e19_98de1e3819$16(
            Shoutcastradio_1579059771_821d8e8e19_98de1e3819 shoutcastradio_1579059771_821d8e8e19_98de1e3819,
            AudioItem audioItem) {
        outer = shoutcastradio_1579059771_821d8e8e19_98de1e3819;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.resetTrackInfo(outer);
        outer.itemTitle = audioItem.title;
        // A null result still opens the dialog, with the artist, title and album left empty.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackTitle = trackInfo.title;
            outer.trackAlbum = trackInfo.album;
        } else {
            outer.trackArtist = "";
            outer.trackTitle = "";
            outer.trackAlbum = "";
        }
        outer.trackExtra = "";
        outer.itemDescription = audioItem.description;
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.updateTrackDisplay(outer);
        // The ready flag is set after the fields and display are updated, so anything checking it
        // sees complete data.
        outer.trackInfoReady = true;
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.prepareDialog(outer);
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

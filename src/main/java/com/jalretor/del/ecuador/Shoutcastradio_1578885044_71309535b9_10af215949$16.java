/*
 * Handles a track-info lookup result for one AudioItem. It closes the progress dialog, stops the
 * lookup and fills the outer object's info fields from the item and the TrackInfo. It then applies
 * them, marks the info as shown, refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885044_71309535b9_10af215949$16 implements TrackInfoCallback {
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoTitle = item.title;

        // A null result still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }

        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoShown = true;

        // Controls are refreshed after trackInfoShown is set, so they see the info as shown.
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    Shoutcastradio_1578885044_71309535b9_10af215949$16(final Shoutcastradio_1578885044_71309535b9_10af215949 outer,
                          final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    final Shoutcastradio_1578885044_71309535b9_10af215949 outer;

    final AudioItem item;
}

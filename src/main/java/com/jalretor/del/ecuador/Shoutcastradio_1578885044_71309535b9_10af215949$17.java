package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, genre and comment stay
 * blank. Unlike $16, refreshControls runs before the fields are filled.
 */
final class Shoutcastradio_1578885044_71309535b9_10af215949$17 implements Runnable {
    Shoutcastradio_1578885044_71309535b9_10af215949$17(final Shoutcastradio_1578885044_71309535b9_10af215949 outer,
                         final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final Shoutcastradio_1578885044_71309535b9_10af215949 outer;

    final AudioItem item;
}

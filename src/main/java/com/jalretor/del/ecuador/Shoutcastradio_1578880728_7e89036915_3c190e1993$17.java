/*
 * Ends a track-info lookup without a result: closes the progress dialog, stops the lookup and
 * shows the track-info dialog with only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880728_7e89036915_3c190e1993$17 implements Runnable {

    final Shoutcastradio_1578880728_7e89036915_3c190e1993 outer;
    final AudioItem item;

    Shoutcastradio_1578880728_7e89036915_3c190e1993$17(Shoutcastradio_1578880728_7e89036915_3c190e1993 activity,
            AudioItem audioitem) {

        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {

        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.trackInfoTitle = item.title;
        // Artist, album, genre and comment are blanked so values from an earlier track do not
        // carry into this dialog.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Fallback used when no lookup result is available for one audio item: closes the progress dialog,
 * stops the lookup and shows the info dialog with only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$17 implements Runnable {
    final Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f outer;
    final AudioItem audioItem;

    Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$17(Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f activity, AudioItem item) {
        super();
        this.outer = activity;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Unlike the lookup callback, controls refresh here before the track fields change.
        outer.refreshControls();
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = audioItem.description;
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Runs when track info is unavailable for an item: it removes the progress dialog, resets the
 * track info, and fills the fields with the item's own title and description while leaving the
 * artist, title, album and extra empty. It then refreshes the display, marks the info ready and
 * shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059771_821d8e8e19_98de1e3819$17 implements Runnable {
    final Shoutcastradio_1579059771_821d8e8e19_98de1e3819 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579059771_821d8e8e19_98de1e3819$17(
            Shoutcastradio_1579059771_821d8e8e19_98de1e3819 shoutcastradio_1579059771_821d8e8e19_98de1e3819,
            AudioItem audioItem) {
        outer = shoutcastradio_1579059771_821d8e8e19_98de1e3819;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.resetTrackInfo(outer);
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.prepareDialog(outer);
        outer.itemTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackTitle = "";
        outer.trackAlbum = "";
        outer.trackExtra = "";
        outer.itemDescription = audioItem.description;
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.updateTrackDisplay(outer);
        // The ready flag is set even though the track fields are empty, so the dialog still opens,
        // showing only the item's details.
        outer.trackInfoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

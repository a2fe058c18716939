/*
 * Fallback that shows the track info dialog with only the item's URL and image, leaving every text
 * field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$17 implements Runnable {
    final Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 outer;
    final AudioItem item;

    Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$17(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.clearTrackState(outer);
        // Unlike the info callback, prepareTrackDialog runs here before the fields below are set.
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.prepareTrackDialog(outer);
        outer.trackUrl = item.url;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackExtra = "";
        outer.trackImage = item.imageUrl;
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.refreshTrackDisplay(outer);
        outer.hasTrackInfo = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

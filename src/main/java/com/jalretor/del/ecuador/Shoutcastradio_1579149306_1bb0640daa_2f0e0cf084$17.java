/*
 * Fallback that shows the track-info dialog without lookup results: it closes the progress dialog,
 * stops the lookup and fills the info fields from the item's title and URL only.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity;

    Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$17(Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoName = item.title;
        // Artist, title, album and extra stay empty because this path has no lookup data.
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoExtra = "";
        activity.infoPath = item.url;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

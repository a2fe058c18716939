/*
 * Fallback that dismisses the progress dialog and shows the track-info dialog for one captured
 * item, filled only with its title and URL while artist, album, summary and stream title are left
 * empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214037_a55f3b1311_311b01172f$17 implements Runnable {

    final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity;
    final AudioItem item;

    Shoutcastradio_1579214037_a55f3b1311_311b01172f$17(final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity,
                                                       final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.resetTrackInfo();
        // Settings are applied here before the fields are filled, whereas the lookup callback
        // applies them after updateTrackInfo.
        activity.applyTrackInfoSettings();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoSummary = "";
        activity.infoStreamTitle = "";
        activity.infoUrl = item.url;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

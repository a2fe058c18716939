/*
 * Handles a track-info lookup result for one captured item by refilling the activity's info fields
 * and then swapping the progress dialog for the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214037_a55f3b1311_311b01172f$16 implements TrackInfoCallback {

    final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity;
    final AudioItem item;

    Shoutcastradio_1579214037_a55f3b1311_311b01172f$16(final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity,
                                                       final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Remove dialog 3, fill in the track info and show dialog 2.
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.resetTrackInfo();
        activity.infoTitle = item.title;
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoSummary = info.description;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoSummary = "";
        }
        // The stream title is always cleared on this path, whether or not info arrived.
        activity.infoStreamTitle = "";
        activity.infoUrl = item.url;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        // Settings are applied only after the fields are updated and the shown flag is set, the
        // reverse of the order in the fallback Runnable.
        activity.applyTrackInfoSettings();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

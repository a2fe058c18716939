/*
 * Ends a track-info lookup without a result. It closes the progress dialog, stops the lookup, and
 * opens the track-info dialog with only the item's title and URL, blanking artist, album, genre
 * and comment.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$17 implements Runnable {
    final Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity;
    final AudioItem item;

    Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$17(Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Here controls are refreshed before the info fields are set and trackInfoReady is raised,
        // unlike in the TrackInfoCallback, which refreshes after.
        activity.refreshControls();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

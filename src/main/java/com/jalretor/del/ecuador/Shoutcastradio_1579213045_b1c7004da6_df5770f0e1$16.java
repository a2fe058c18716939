/*
 * Handles a finished track-info lookup for one item. It closes the getting-track-info dialog,
 * stops the lookup, fills the activity's info fields from the item and the result, applies them,
 * and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$16 implements TrackInfoCallback {
    final Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity;
    final AudioItem item;

    Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$16(Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = item.title;
        // A null result blanks artist, album and genre, so the dialog still opens with the item's
        // title and URL.
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is blanked whether or not a result came back.
        activity.infoComment = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        activity.trackInfoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

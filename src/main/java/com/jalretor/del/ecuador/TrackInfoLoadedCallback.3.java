package com.jalretor.del.ecuador;

/**
 * Fills the activity's track info fields for one item, then shows the info dialog.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {

    private final Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity;

    private final AudioItem item;

    /**
     * Creates a new TrackInfoLoadedCallback.
     *
     * @param activity
     *            the activity showing the track info
     * @param item
     *            the audio item
     */
    TrackInfoLoadedCallback(Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.onTrackInfoRequestFinished();
        activity.infoName = item.name;
        // A null trackInfo leaves title, artist and album as empty strings, never null.
        if (trackInfo != null) {
            activity.infoTitle = trackInfo.title;
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // All fields are set before refreshing and showing dialog 2, so the dialog shows this
        // item's values.
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }

}

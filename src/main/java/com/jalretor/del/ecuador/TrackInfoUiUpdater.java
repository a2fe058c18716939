package com.jalretor.del.ecuador;

/**
 * Shows the info dialog for one item with only its name and description. Title, artist, album and
 * comment are always left empty.
 */
final class TrackInfoUiUpdater implements Runnable {

    /**
     * The activity showing the track info.
     */
    private final Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity;

    /**
     * The audio item.
     */
    private final AudioItem item;

    /**
     * Creates a new TrackInfoUiUpdater.
     *
     * @param activity
     *            the activity showing the track info
     * @param item
     *            the audio item
     */
    TrackInfoUiUpdater(Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.onTrackInfoRequestFinished();
        // Unlike TrackInfoLoadedCallback, this prepares the dialog before the fields are set.
        activity.prepareTrackInfoDialog();
        activity.infoName = item.title;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

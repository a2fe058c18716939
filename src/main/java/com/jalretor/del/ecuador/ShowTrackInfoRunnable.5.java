package com.jalretor.del.ecuador;

/**
 * This class shows a track's info.
 */
final class ShowTrackInfoRunnable implements Runnable {
    private final RadioActivity activity;
    private final AudioItem item;

    /**
     * Creates a new runnable for showing a track's info.
     * @param activity The activity that shows the info.
     * @param item The {@link AudioItem} whose info will be shown.
     */
    ShowTrackInfoRunnable(RadioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /** @see Runnable#run() */
    @Override
    public final void run() {
        // 3 is the "getting track info" dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoRequest();
        activity.invalidateMenuConditionally();
        activity.trackTitle = item.title;
        // Only the item's title and description are shown. The other fields are blanked so an
        // earlier track's values do not remain.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfo();
        // Set last, after the text fields are filled, and before dialog 2 opens.
        activity.trackInfoReady = true;
        // 2 is the track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

package com.jalretor.del.ecuador;

/**
 * This class represents the callback to use to obtain the {@link TrackInfo}.
 */
final class ShowTrackInfoCallback implements TrackInfoCallback {
    private final RadioActivity activity;
    private final AudioItem item;

    /**
     * Creates a new {@link TrackInfo} callback to associate the result with a particular {@link AudioItem}.
     * @param activity The activity that shows the result.
     * @param newItem The {@link AudioItem} with which the resulting {@link TrackInfo} is to be associated.
     */
    ShowTrackInfoCallback(RadioActivity activity, AudioItem newItem) {
        this.activity = activity;
        item = newItem;
    }

    /**
     * Shows information when the {@link TrackInfo} is found.
     * @param info The {@link TrackInfo} that was obtained, or null.
     * @see TrackInfoCallback#onTrackInfo(TrackInfo)
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // 3 is the "getting track info" dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The pending request is stopped once a result arrives, before the fields are filled.
        activity.stopTrackInfoRequest();
        activity.trackTitle = item.title;
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackGenre = info.genre;
        } else {
            // A null info means nothing was found. The fields are blanked so values from an
            // earlier track do not show in dialog 2.
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        // Always cleared, because TrackInfo supplies no comment here.
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfo();
        // Set after updateTrackInfo() and before the menu refresh, so the menu sees the info as
        // ready.
        activity.trackInfoReady = true;
        activity.invalidateMenuConditionally();
        // 2 is the track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

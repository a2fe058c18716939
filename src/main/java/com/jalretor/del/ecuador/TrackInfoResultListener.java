package com.jalretor.del.ecuador;

/**
 * This class represents the listener to use to obtain a {@link ResolvedTrack} for an {@link AudioItem}.
 */
final class TrackInfoResultListener implements TrackResolver.ResultListener {
    private final RadioActivity activity;
    /**
     * The item is fixed at construction, so each resolve request needs its own listener.
     */
    private final AudioItem item;

    /**
     * Creates a new result listener to associate the result with a particular {@link AudioItem}.
     * @param activity The activity that receives the result.
     * @param newItem The {@link AudioItem} with which the result is to be associated.
     */
    TrackInfoResultListener(RadioActivity activity, AudioItem newItem) {
        this.activity = activity;
        item = newItem;
    }

    /**
     * Passes the {@link ResolvedTrack} on to the activity when it is resolved.
     * @param track The {@link ResolvedTrack} for which information is being obtained.
     * @see TrackResolver.ResultListener#onResolved(ResolvedTrack)
     */
    @Override
    public final void onResolved(ResolvedTrack track) {
        // The item from construction is passed with the track, so the activity can tell which
        // request this result answers. Error codes other than -3 and -1 leave trackInfoError
        // unchanged.
        activity.getTrackInfo(item, track);
    }

    /**
     * Handles an error in resolving the {@link ResolvedTrack}.
     * @param errorMsg A human-readable error message.
     * @param errorCode An error code that is meant to be machine-interpreted.
     * @see TrackResolver.ResultListener#onError(String, int)
     */
    @Override
    public final void onError(String errorMsg, int errorCode) {
        // Only the messages of error codes -3 and -1 are kept
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
            activity.trackInfoError = errorMsg;
    }
}

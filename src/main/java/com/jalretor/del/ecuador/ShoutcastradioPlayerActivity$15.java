package com.jalretor.del.ecuador;

/**
 * Callback to handle resolved track
 */
final class ShoutcastradioPlayerActivity$15 implements
        TrackResolver.ResultListener {

    final ShoutcastradioPlayerActivity activity;

    /**
     * The item.
     */
    final AudioItem item;

    /**
     * Instantiates a new inner result listener.
     *
     * @param activity The activity receiving the result.
     * @param audioItem The item.
     */
    ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity activity,
            AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.onTrackResolved(item,
                track);
    }

    @Override
    public final void onError(String message, int resultCode) {
        switch (resultCode) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                activity.resolveErrorMessage = message;
                break;
        }
    }
}

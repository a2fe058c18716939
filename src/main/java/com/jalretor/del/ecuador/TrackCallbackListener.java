/*
 * Hands a resolved track, together with the AudioItem it was made for, to
 * RadioPlayerActivity.setAudioItem, or records certain resolver errors on the activity.
 */
package com.jalretor.del.ecuador;

final class TrackCallbackListener implements TrackResolver.ResultListener {
    final AudioItem item;
    final RadioPlayerActivity activity;

    TrackCallbackListener(RadioPlayerActivity parent, AudioItem audioItem) {
        this.activity = parent;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolved) {
        this.activity.setAudioItem(this.item, resolved);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in the activity's
        // errorMessage, and any other code is dropped.
        switch (errorCode) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                this.activity.errorMessage = message;
                return;
            default:
                return;
        }
    }
}

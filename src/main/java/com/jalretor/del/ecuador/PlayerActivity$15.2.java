/*
 * Callback for resolving one item's track. A resolved track goes, with the activity and the item,
 * to PlayerActivity.handleResolvedTrack. An error only stores its message on the activity when its
 * code is ERROR_NO_STREAM or ERROR_UNREADABLE; any other error code is dropped.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$15(
            final PlayerActivity activity,
            final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        PlayerActivity.handleResolvedTrack(activity, item, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int resultCode) {
        if (resultCode == TrackResolver.ERROR_NO_STREAM || resultCode == TrackResolver.ERROR_UNREADABLE) {
            activity.resolveErrorMessage = message;
        }
    }
}

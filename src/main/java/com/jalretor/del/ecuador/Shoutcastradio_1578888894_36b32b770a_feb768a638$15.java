/*
 * Callback for a TrackResolver lookup on one AudioItem: a resolved track is handed with the
 * activity and item to the activity's static onTrackResolved, while an error stores its message in
 * trackErrorMessage only for ERROR_NO_STREAM or ERROR_UNREADABLE; other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888894_36b32b770a_feb768a638$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578888894_36b32b770a_feb768a638 activity;
    final AudioItem item;

    Shoutcastradio_1578888894_36b32b770a_feb768a638$15(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onResolved(ResolvedTrack resolvedTrack) {
        Shoutcastradio_1578888894_36b32b770a_feb768a638.onTrackResolved(activity, item, resolvedTrack);
    }

    @Override
    public void onError(String message, int metadataError) {
        if (metadataError == TrackResolver.ERROR_NO_STREAM ||
                metadataError == TrackResolver.ERROR_UNREADABLE) {
            activity.trackErrorMessage = message;
        }
    }
}

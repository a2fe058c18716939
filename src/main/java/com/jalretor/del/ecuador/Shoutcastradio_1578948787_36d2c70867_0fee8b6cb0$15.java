/*
 * Listener given to a TrackResolver for one AudioItem. On resolution it hands the item and the
 * ResolvedTrack to the activity's playResolvedTrack. On error it stores the message in the
 * activity's resolverMessage only for ERROR_NO_STREAM and ERROR_UNREADABLE and drops other types.
 */
package com.jalretor.del.ecuador;

    final class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$15 implements TrackResolver.ResultListener
    {
        final Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity;
        final AudioItem item;

        @Override
        public final void onError(String message, int type)
        {
            // Only the messages of error types -3 and -1 are kept
            if (type == TrackResolver.ERROR_NO_STREAM || type == TrackResolver.ERROR_UNREADABLE)
            {
                activity.resolverMessage = message;
            }
        }

        @Override
        public final void onResolved(final ResolvedTrack result)
        {
            activity.playResolvedTrack(item, result);
        }

        Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$15(Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }
    }

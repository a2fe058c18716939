package com.jalretor.del.ecuador;

/**
 * Callback for resolving the audio track of {@link #item}. On
 * success the result is handed to the host activity; on the error
 * codes -3 and -1 the failing URL is stored in the host.
 */
final class TrackResolveListener implements TrackResolver.ResultListener
{
    final AudioItem item;
    final ShoutcastradioActivity host;

    TrackResolveListener(final ShoutcastradioActivity host, final AudioItem item)
    {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack track)
    {
        // The resolved track is handed on together with the original item to request its track
        // information.
        ShoutcastradioActivity.requestTrackInfo(host, item, track);
    }

    @Override
    public final void onError(final String resolverUrl, final int errorCode)
    {
        // Only codes -3 and -1 record the URL; any other error code leaves the host unchanged.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))
            host.unresolvedUrl = resolverUrl;
    }
}

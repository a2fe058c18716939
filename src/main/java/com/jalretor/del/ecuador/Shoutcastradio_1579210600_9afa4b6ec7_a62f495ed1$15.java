/*
 * Passes a resolved track for item back to the owner for playback; on failure it records the
 * failing url in the owner, but only for the no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner;
    final AudioItem item;

    Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$15(
            Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner,
            AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        owner.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String url, int resultCode)
    {
        // Any other result code is ignored, leaving lastErrorUrl as it was.
        switch(resultCode)
        {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                owner.lastErrorUrl = url;
                break;
        }
    }
}

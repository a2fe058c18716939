package com.jalretor.del.ecuador;

/**
 * Receives resolution results for val$item and passes the resolved track on together with that
 * item.
 */
final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$15(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        val$item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        this$0.playResolvedTrack(val$item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only status codes -3 and -1 record the message; all other codes are ignored.
        if (i == -3 || i == -1)
        {
            this$0.trackErrorMessage = s;
        }
    }
}

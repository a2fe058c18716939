package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$15
    implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed this$0;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$15(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.handleResolvedTrack(this$0, item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 record the message. Any other code leaves errorMessage unchanged.
        if(i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}

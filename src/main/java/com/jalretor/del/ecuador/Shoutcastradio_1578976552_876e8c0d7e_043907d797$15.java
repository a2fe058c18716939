/*
 * Forwards a resolved track with its audio item to the outer object's playResolvedTrack, and on
 * error keeps the message only for the no-stream and unreadable codes, ignoring any other code.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976552_876e8c0d7e_043907d797$15
    implements TrackResolver.ResultListener
{

    /**
     * Captured at construction so the result is paired with the item whose resolution was started.
     */
    final AudioItem item;
    final Shoutcastradio_1578976552_876e8c0d7e_043907d797 outer;

    Shoutcastradio_1578976552_876e8c0d7e_043907d797$15(Shoutcastradio_1578976552_876e8c0d7e_043907d797 shoutcastradio_1578976552_876e8c0d7e_043907d797, AudioItem audioitem)
    {
        super();
        outer = shoutcastradio_1578976552_876e8c0d7e_043907d797;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
            outer.resolveMessage = message;
    }
}

/*
 * Receives the result of resolving one AudioItem's stream for the host: a resolved track is passed
 * to host.playResolvedTrack with the item captured at construction, and only the no-stream and
 * unreadable error codes store their message in host.statusMessage, while other codes change
 * nothing.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$15 implements TrackResolver.ResultListener
{
    final AudioItem item;
    final Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 host;

    Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$15(Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 playlistviewer, AudioItem audioitem)
    {
        host = playlistviewer;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        host.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
        {
            host.statusMessage = s;
        }
    }
}

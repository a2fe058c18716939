/*
 * Receives the outcome of resolving a track for one AudioItem: a resolved track is handed with
 * that item to the owning object's startTrackFetch, and an error message is kept in
 * trackErrorMessage only for the no-stream and unreadable codes; other error codes are ignored.
 */
package com.jalretor.del.ecuador;

	final class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$15 implements TrackResolver.ResultListener
	{

		final Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea outer;
		final AudioItem audioItem;

		Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$15(Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea, AudioItem audioitem)
		{
			outer = shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea;
			audioItem = audioitem;
		}

		@Override
		public final void onResolved(ResolvedTrack resolvedtrack)
		{
			outer.startTrackFetch(audioItem, resolvedtrack);
		}

		@Override
		public final void onError(String s, int i)
		{
			if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
			{
				outer.trackErrorMessage = s;
			}
		}
	}

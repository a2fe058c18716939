/*
 * Forwards the track resolved for item to outer.onPlayUsingExternalPlayer. On failure it keeps the
 * message in outer.lastErrorMessage, but only for the ERROR_NO_STREAM and ERROR_UNREADABLE types;
 * other errors are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$15 implements TrackResolver.ResultListener
{
	Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$15(Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		outer.onPlayUsingExternalPlayer(item, track);
	}

	@Override
	public final void onError(String message, int type)
	{
		if (type == TrackResolver.ERROR_NO_STREAM || type == TrackResolver.ERROR_UNREADABLE) {
			outer.lastErrorMessage = message;
		}
	}
	
	final Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer;
	final AudioItem item;
}

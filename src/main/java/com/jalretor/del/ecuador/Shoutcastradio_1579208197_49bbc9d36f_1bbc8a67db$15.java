/*
 * Resolver callback bound to one audio item. A resolved track is passed with the item to the
 * activity for playback. On an error, the message is kept on the activity only for the no-stream
 * and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$15
implements TrackResolver.ResultListener
{
	final AudioItem item;
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db activity;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$15(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db, AudioItem audioitem) {
		activity = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
		item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolved)
	{
		activity.playResolvedTrack(item, resolved);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Other error codes leave resolveErrorMessage unchanged.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
			activity.resolveErrorMessage = message;
	}
}

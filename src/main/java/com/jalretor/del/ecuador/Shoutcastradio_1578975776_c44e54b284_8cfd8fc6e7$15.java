/*
 * Receives the result of resolving a track for an AudioItem. On success it asks the owning
 * activity to play that item. Only the unreadable and no-stream errors are kept, stored as the
 * activity's resolveError message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$15
	implements TrackResolver.ResultListener
{

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		activity.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Any other error code falls through and is ignored, which leaves resolveError unchanged.
		switch (code) {
		case TrackResolver.ERROR_UNREADABLE: 
		case TrackResolver.ERROR_NO_STREAM: 
			activity.resolveError = message;
			return;
		}
	}

	Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$15(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 owner, AudioItem audioItem)
	{
		activity = owner;
		item = audioItem;
	}

	final Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity;
	final AudioItem item;
}

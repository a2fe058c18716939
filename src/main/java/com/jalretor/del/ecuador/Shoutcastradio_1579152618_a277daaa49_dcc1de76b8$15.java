/*
 * Routes a track-resolution result back to the owner: success plays the item with its resolved
 * track, while an error may only record its message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner;
	final AudioItem item;

	Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$15(
			Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		owner.playCurrentAudioItem(item, resolvedTrack);	}

	@Override
	public final void onError(String message, int errorCode) {
		// Other error codes are silently dropped.
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
			owner.lastErrorMessage = message;
	}
}

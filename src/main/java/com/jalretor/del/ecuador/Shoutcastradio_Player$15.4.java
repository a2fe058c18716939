/*
 * Receives the resolver's result for one audio item and passes a resolved track to the player
 * activity to play.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15 implements PlaylistResolver.ResultListener {
	final Shoutcastradio_Player activity;
	final AudioItem audioItem;

	Shoutcastradio_Player$15(Shoutcastradio_Player activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackResolved(ResolvedTrack track) {
		activity.playResolvedTrack(audioItem, track);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Other error codes leave resolveErrorMessage unchanged, so only these two reach it.
		if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
			activity.resolveErrorMessage = message;
		}
	}
}

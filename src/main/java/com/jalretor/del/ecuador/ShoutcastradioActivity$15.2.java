/*
 * Passes a resolved track and its captured AudioItem back to the activity to play. Only
 * ERROR_NO_STREAM and ERROR_UNREADABLE failures store their message in resolverMessage; other
 * result codes are ignored here.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the results of resolving a track.
 */
final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {

	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$15(final ShoutcastradioActivity outer,
			final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	final AudioItem audioItem;

	@Override
	public void onError(String errorMessage, int resultCode) {
		if (resultCode == TrackResolver.ERROR_NO_STREAM || resultCode == TrackResolver.ERROR_UNREADABLE) outer.resolverMessage = errorMessage;
	}

	@Override
	public void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem, resolvedTrack);
	}

}

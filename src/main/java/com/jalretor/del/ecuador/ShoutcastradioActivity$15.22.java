/*
 * Connects a track resolver back to the activity. A resolved track is played together with the
 * captured audio item. Only the no-stream and unreadable error codes store their message on the
 * owner, and all other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
	final ShoutcastradioActivity owner;
	final AudioItem audioItem;

	ShoutcastradioActivity$15(
			ShoutcastradioActivity owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	public final void onResolved(
			final ResolvedTrack track) {
		owner.playResolvedTrack(audioItem, track);
	}

	public final void onError(final String errorMsg,
			final int errorCode) {
		switch (errorCode) {
		case TrackResolver.ERROR_NO_STREAM:
		case TrackResolver.ERROR_UNREADABLE:
			owner.errorMessage = errorMsg;
			break;

		default:
			break;
		}
	}
}

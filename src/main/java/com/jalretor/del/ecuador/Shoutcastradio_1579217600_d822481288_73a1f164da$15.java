/*
 * Callback for resolving one audio item: a resolved track is passed along with the item to the
 * owner's playResolvedTrack, and some errors are kept in lastErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217600_d822481288_73a1f164da$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579217600_d822481288_73a1f164da owner;

	final AudioItem item;

	Shoutcastradio_1579217600_d822481288_73a1f164da$15(
			final Shoutcastradio_1579217600_d822481288_73a1f164da owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolved) {
		owner.playResolvedTrack(item, resolved);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only these two codes are recorded; any other error leaves lastErrorMessage unchanged.
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
			owner.lastErrorMessage = errorMessage;
		}
	}

}

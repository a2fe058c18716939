/*
 * Passes a track resolver's outcome for one audio item back to the outer activity: a resolved
 * track goes to playResolvedTrack, and only no-stream or unreadable errors are recorded.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 outer;
	
	private final AudioItem audioItem;

	Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$15(final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 ref,
			final AudioItem audioItem) {
		outer = ref;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem, resolvedTrack);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Other error codes are dropped, so resolveError keeps its earlier value.
		if (errorCode == TrackResolver.ERROR_NO_STREAM
				|| errorCode == TrackResolver.ERROR_UNREADABLE) {
			outer.resolveError = errorMessage;
		}
	}
}

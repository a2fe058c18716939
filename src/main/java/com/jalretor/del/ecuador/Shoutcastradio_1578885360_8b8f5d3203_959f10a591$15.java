/*
 * Receives the result of resolving one audio item's track for the outer object: a resolved track
 * is handed to playResolvedTrack together with the item, while an error only stores its message,
 * and only for the no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885360_8b8f5d3203_959f10a591$15 implements TrackResolver.ResultListener {
	private final Shoutcastradio_1578885360_8b8f5d3203_959f10a591 outer;
	private final AudioItem audioItem;

	Shoutcastradio_1578885360_8b8f5d3203_959f10a591$15(Shoutcastradio_1578885360_8b8f5d3203_959f10a591 shoutcastradio_1578885360_8b8f5d3203_959f10a, AudioItem audioItem) {
		this.outer = shoutcastradio_1578885360_8b8f5d3203_959f10a;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		if ((errorCode == TrackResolver.ERROR_NO_STREAM) ||
				(errorCode == TrackResolver.ERROR_UNREADABLE)) {
			this.outer.lastErrorMessage = errorMessage;
		}
	}
}

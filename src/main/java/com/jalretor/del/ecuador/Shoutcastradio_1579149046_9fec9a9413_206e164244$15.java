/*
 * Listener for the outcome of resolving an AudioItem: on success it passes the item and resolved
 * track to the outer object's onAudioReady, and on an error it only records the message, for two
 * codes.
 */
package com.jalretor.del.ecuador;

final  class Shoutcastradio_1579149046_9fec9a9413_206e164244$15 implements TrackResolver.ResultListener {
	/**
	 * Outer instance and item captured when the listener is built.
	 */
	final  Shoutcastradio_1579149046_9fec9a9413_206e164244 outer;

	final  AudioItem item;

	Shoutcastradio_1579149046_9fec9a9413_206e164244$15 (final Shoutcastradio_1579149046_9fec9a9413_206e164244 androidRadioOld, final AudioItem paramAudioItem) {
		this.outer=androidRadioOld;
		this.item=paramAudioItem;
	}

	@Override
	public  final void onResolved(final ResolvedTrack result) {
	this.outer.onAudioReady(this.item, result);
	}

	@Override
	public  final void onError(final String message, final int errorCode) {
		// only these error codes keep their message
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
			// Other error codes leave errorMessage unchanged and do nothing else.
			this.outer.errorMessage = message;
		}
	}
}

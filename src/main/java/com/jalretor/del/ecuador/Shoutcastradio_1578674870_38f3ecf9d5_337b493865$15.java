package com.jalretor.del.ecuador;

/**
 * Listener for resolving an item; a success hands the item and the resolved track to the outer
 * class.
 */
final class Shoutcastradio_1578674870_38f3ecf9d5_337b493865$15 implements TrackResolver.ResultListener {
	
	Shoutcastradio_1578674870_38f3ecf9d5_337b493865$15(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 arg1, AudioItem arg2) {
		this.this$0 = arg1;
		this.item = arg2;
	}

	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 this$0;
	final AudioItem item;

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		this$0.playResolvedTrack(this.item, resolvedTrack);
	}

	@Override
	public final void onError(String error, int errorType) {
		// Only error types -3 and -1 store the message in resolveError; all other errors are
		// ignored.
		if (errorType == -3 || errorType == -1) {
			this$0.resolveError = error;
		}
	}
}

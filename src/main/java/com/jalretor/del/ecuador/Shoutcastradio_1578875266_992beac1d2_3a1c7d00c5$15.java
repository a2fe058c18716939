package com.jalretor.del.ecuador;

/**
 * Passes a resolved track for the captured item back to the outer activity.
 */
final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15 implements TrackResolver.ResultListener {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 this$0;
	/* synthetic */ final AudioItem val$item;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 outer$0, AudioItem val$item) {
		this.this$0 = outer$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		this.this$0.playResolvedTrack(this.val$item, track);
	}

	@Override
	public final void onError(String errMsg, int errType) {
		// Only error types -3 and -1 keep their message in resolveError. Any other error type is
		// dropped here.
		if (errType == -3 || errType == -1) {
			this.this$0.resolveError = errMsg;
		}
	}
}

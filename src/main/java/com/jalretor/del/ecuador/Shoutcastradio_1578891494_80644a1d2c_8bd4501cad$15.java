package com.jalretor.del.ecuador;

/**
 * Listener tied to one activity and audio item. A resolved track goes back through playResolvedTrack
 * together with that item.
 */
final class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$15 implements TrackResolver.ResultListener {
	
	Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$15(final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity,
			final com.jalretor.del.ecuador.AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	
	@Override
	public final void onResolved(com.jalretor.del.ecuador.ResolvedTrack resolvedTrack) {
		activity.playResolvedTrack(audioItem, resolvedTrack);
	}


	@Override
	public final void onError(String message, int result) {
		// Only results -3 and -1 keep the message on the activity; every other result is ignored.
		if ((result == TrackResolver.ERROR_NO_STREAM) || (result == TrackResolver.ERROR_UNREADABLE)) {
			activity.resolveMessage = message;
		}
	}

	private final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity;
	private final com.jalretor.del.ecuador.AudioItem audioItem;

}

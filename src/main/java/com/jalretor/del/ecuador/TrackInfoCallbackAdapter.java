package com.jalretor.del.ecuador;

final class TrackInfoCallbackAdapter implements TrackResolver.ResultListener {

	TrackInfoCallbackAdapter(ShoutcastradioActivity activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack info) {
		this.outer.playResolvedTrack(this.item, info);
	}
	
	@Override
	public final void onError(String message, int responseCode) {
		// Only these two codes store the message on the activity. Other codes are ignored.
		if (responseCode == TrackResolver.ERROR_NO_STREAM || responseCode == TrackResolver.ERROR_UNREADABLE) {
			outer.trackInfoError = message;
		}
	}

	/** the activity that requested the track info */
	final ShoutcastradioActivity outer;
	/** the item whose track info was requested */
	private final AudioItem item;
}

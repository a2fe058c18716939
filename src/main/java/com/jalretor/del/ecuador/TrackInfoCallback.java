package com.jalretor.del.ecuador;

/**
 * Answered on the main thread with the track info that {@link TrackResolver} looked up.
 */
interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}

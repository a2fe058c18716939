/*
 * Callback for a track metadata lookup on one audio item. On success it passes the item and its
 * metadata to playResolvedTrack; on failure it records the error message in trackInfoError, but
 * only for the no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$15 implements com.jalretor.del.ecuador.TrackMetadataReader.Callback {
    final com.jalretor.del.ecuador.RadioActivity activity;
    final com.jalretor.del.ecuador.AudioItem audioItem;

    RadioActivity$15(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.activity = activity;
	this.audioItem = item;
    }

    @Override
    public final void onMetadata(com.jalretor.del.ecuador.TrackMetadata result) {
	activity.playResolvedTrack(this.audioItem, result);

	return;
    }

    @Override
    public final void onError(String error, int resultCode) {
	// Any other error code is ignored and leaves trackInfoError unchanged.
	if ((resultCode == TrackResolver.ERROR_NO_STREAM) || (resultCode == TrackResolver.ERROR_UNREADABLE)) {
	    activity.trackInfoError = error;
	}

	return;
    }
}

/*
 * Receives the result of resolving an item's stream: on success the activity plays the item with
 * the resolved track.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$15 implements TrackResolver.ResultListener {
	final /* synthetic */ AudioItem item;
	final /* synthetic */ Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity;

	Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$15(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResolved(ResolvedTrack trackURL) {
		activity.playResolvedTrack(item, trackURL);
	}

	@Override
	public void onError(String errorMessage, int remedy) {
		// Only the no-stream and unreadable codes store the message on the activity; any other
		// remedy code leaves errorMessage as it was.
		switch (remedy) {
		case TrackResolver.ERROR_NO_STREAM:
		case TrackResolver.ERROR_UNREADABLE:
			activity.errorMessage = errorMessage;
			break;
		}
	}
}

/*
 * Passes a track resolution result to the activity: a resolved track is played with the audio item
 * given at construction. Only the no-stream and unreadable error codes store the message in the
 * activity's statusMessage; other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$15
	implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$15(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity, final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResolved(final ResolvedTrack track) {
		this.activity.playResolvedTrack(this.audioItem, track);
	}
	
	@Override
	public final void onError(final String message, final int code) {
		switch (code) {
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE: {
				this.activity.statusMessage = message;
			}
		}
	}
}

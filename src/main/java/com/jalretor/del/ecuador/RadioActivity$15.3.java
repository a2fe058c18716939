/*
 * Handles track resolution for one audio item. A resolved track is played by the activity, a
 * no-stream or unreadable error records the file as failedFile, and other errors are ignored.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$15 implements TrackResolver.ResultListener {
	final RadioActivity activity;
	final AudioItem item;
	
	RadioActivity$15(RadioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String file, int error) {
		switch (error) {
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE:
				activity.failedFile = file;
				break;
		}
	}
	
}

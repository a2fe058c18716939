/*
 * Listener for the track-resolution result of one captured audio item: on success it hands the
 * item and the resolved track to the activity for playback; on an error it only records the file
 * name.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
        implements TrackResolver.ResultListener {

    final ShoutcastradioActivity outer;
    final AudioItem audioItem;


	ShoutcastradioActivity$15(ShoutcastradioActivity outer,
			AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}



	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem, resolvedTrack);
	}



	@Override
	public final void onError(String fileName, int statusCode) {
		// Only these two error codes store the file name in failedFileName; any other code is
		// ignored, and no message is shown here.
		if(statusCode == TrackResolver.ERROR_NO_STREAM || statusCode == TrackResolver.ERROR_UNREADABLE) {
        	outer.failedFileName = fileName;
        }
	}

}

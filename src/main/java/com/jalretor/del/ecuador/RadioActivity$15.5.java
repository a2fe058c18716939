/*
 * Forwards a track resolution result to the radio activity: a resolved track is played for the
 * stored item, and two error codes record the message.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$15 implements TrackResolver.ResultListener {

	final AudioItem item;
	final RadioActivity outer;

	RadioActivity$15 (RadioActivity activity,		AudioItem item) {
		
		this.outer = activity;
		this.item = item;
	}

	
	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		// Plays the item captured when the resolution started, not whatever the activity shows
		// now.
		this.outer.playResolvedTrack(this.item,	resolvedTrack);
	}

	
	@Override
	public final void onError(String errorMessage, int errorCode) {
      // Other error codes leave the activity's errorMessage unchanged.
      if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
        this.outer.errorMessage = errorMessage;
    }
  }
}

/*
 * Passes a track-resolver result for one audio item back to the outer activity. On success it
 * plays the resolved track with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$15
	implements TrackResolver.ResultListener {
	final Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$15(
		Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer, 
		AudioItem audioItem
	) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem, 
				resolvedTrack
			);
	}

	@Override
	public final void onError(
		final String url, 
		final int resultCode
	) { 
		// Only these two codes record the failing URL in resolvedUrl; any other code is dropped
		// without effect.
		if (resultCode == TrackResolver.ERROR_NO_STREAM ||
		    resultCode == TrackResolver.ERROR_UNREADABLE) {
			outer.resolvedUrl = url;			
		}
    }							
 }

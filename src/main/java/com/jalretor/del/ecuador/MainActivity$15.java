package com.jalretor.del.ecuador;

/**
 * Inner class handling the result of resolving a track
 */
final class MainActivity$15 implements TrackResolver.ResultListener {
	final MainActivity this$0;
	final AudioItem item;
	
	MainActivity$15(
			 MainActivity this$0,
			AudioItem item) { this.this$0 = this$0; this.item = item; }

	@Override
	public final void onResolved(ResolvedTrack rt) {
		// Hands the resolved track to the activity together with the item being resolved.
		this$0.playResolvedTrack(item, rt);
	}

	@Override
	public final void onError(String message, int channel) {
		// Messages on other channels are dropped; a later message overwrites an earlier one.
		if (
				channel == -3 || 
				channel == -1
				) this$0.resolveErrorMessage = message;
	}
}

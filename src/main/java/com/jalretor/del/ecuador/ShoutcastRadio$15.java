/*
 * Takes the outcome of resolving one audio item's track. A resolved track is passed to the radio's
 * onTrackResolved with that item. On error, the message is stored in resolveMessage only for the
 * two listed status codes; other codes are dropped.
 */
package com.jalretor.del.ecuador;

final class ShoutcastRadio$15 implements TrackResolver.ResultListener
{
	final ShoutcastRadio outer;
	final AudioItem item;
	
	ShoutcastRadio$15(ShoutcastRadio radio, AudioItem audioItem) {
		outer = radio;
		item = audioItem;
	}
	
	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		// The item captured in the constructor is passed along, so the radio knows which entry the
		// resolved track belongs to.
		outer.onTrackResolved(item, resolvedtrack);
	}
	
	@Override
	public final void onError(String result, int statusCode) {
		// only these status codes keep their message
		if ((statusCode == TrackResolver.ERROR_NO_STREAM) || (statusCode == TrackResolver.ERROR_UNREADABLE)) {
			outer.resolveMessage = result;
		}
	}
}

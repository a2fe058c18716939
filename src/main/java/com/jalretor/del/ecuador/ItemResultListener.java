/*
 * Forwards the result of resolving one audio item to the activity: success plays that item with
 * the result, only no-stream and unreadable errors store their message, and other errors are
 * dropped.
 */
package com.jalretor.del.ecuador;

// Listener de resultados de una info de pista

final class ItemResultListener implements TrackResolver.ResultListener {
    final ShoutcastradioActivity owner;
	final AudioItem item;
	
	ItemResultListener(ShoutcastradioActivity activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack result) {
		owner.playResolvedTrack(item, result);
	}

	@Override
	public final void onError(String errorMessage, int refreshState) {
		if(refreshState == TrackResolver.ERROR_NO_STREAM
		   || refreshState == TrackResolver.ERROR_UNREADABLE) {
			
			owner.trackErrorMessage = errorMessage;
		}
	}
}

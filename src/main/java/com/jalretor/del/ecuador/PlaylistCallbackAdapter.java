/*
 * Forwards the outcome of resolving one audio item to the player. A success hands over the
 * resolved track. Only the no-stream and unreadable error codes store the message; every other
 * error is dropped silently.
 */
package com.jalretor.del.ecuador;

final class PlaylistCallbackAdapter implements TrackResolver.ResultListener {

	final PlayerActivity owner;
	final AudioItem item;
	
	PlaylistCallbackAdapter( final PlayerActivity owner, final AudioItem item ){
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onResolved(ResolvedTrack theTrack) {
		owner.onResolveSuccessful(item, theTrack);
	}

	@Override
	public void onError(String message, int errorCode) {
		if( errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE ){
			owner.lastErrorMessage = message;
		}
	}
	
}

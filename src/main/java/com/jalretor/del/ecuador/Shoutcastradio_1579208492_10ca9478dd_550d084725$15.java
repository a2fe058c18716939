/*
 * Receives the result of resolving one AudioItem for the activity: a resolved track is passed back
 * together with that item, and only the no-stream and unreadable error codes store their message
 * in the activity's lastTrackError, while any other error code is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208492_10ca9478dd_550d084725$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579208492_10ca9478dd_550d084725 activity;
	final AudioItem item;

	Shoutcastradio_1579208492_10ca9478dd_550d084725$15 ( Shoutcastradio_1579208492_10ca9478dd_550d084725 outer, final AudioItem audioItem ) {
		super( );
		activity = outer;
		item = audioItem;
	}

	@Override
	public final void onResolved ( final ResolvedTrack r ) {
		activity.onTrackResolved( item, r );
	}

	@Override
	public final void onError ( final String errorMessage, final int errorCode ) {
		if ( errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE ) {
			activity.lastTrackError = errorMessage;
		}
	}

};

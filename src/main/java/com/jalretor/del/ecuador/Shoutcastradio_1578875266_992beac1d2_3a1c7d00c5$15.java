/*
 * Result callback for a TrackResolver request that is tied to one AudioItem: a resolved track is
 * passed, together with that item, to the owner's playResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15 implements TrackResolver.ResultListener {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 owner;
	/* synthetic */ final AudioItem audioItem;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		this.owner.playResolvedTrack(this.audioItem, track);
	}

	@Override
	public final void onError(String errMsg, int errType) {
		// Only the no-stream and unreadable errors store their message in resolveError; all other
		// error types are ignored.
		if (errType == TrackResolver.ERROR_NO_STREAM || errType == TrackResolver.ERROR_UNREADABLE) {
			this.owner.resolveError = errMsg;
		}
	}
}

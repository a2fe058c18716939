/*
 * Listener given to a TrackResolver for one AudioItem: a resolved track goes back to the owner to
 * be played, and only the no-stream and unreadable errors store the reason as the owner's status
 * message. Other status codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$15 implements TrackResolver.ResultListener {
	
	final Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner;
	final AudioItem item;
	
	Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$15(
			Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack result) {
		owner.playResolvedTrack(this.item, result);
	}

	@Override
	public final void onError(String reason, int statusCode) {
		switch (statusCode) {
		case TrackResolver.ERROR_NO_STREAM:
		case TrackResolver.ERROR_UNREADABLE:
			owner.clientStatusMessage = reason;
			break;
		}
	}

}

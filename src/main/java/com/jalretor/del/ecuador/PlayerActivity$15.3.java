/*
 * Relays a track-location result to the player: a resolved track is played on the host together
 * with the item it was fetched for.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackLocationDownloader.DownloadTrackLocationResultListener {
	final PlayerActivity host;
	final AudioItem item;

	PlayerActivity$15(PlayerActivity host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		host.playResolvedTrack(item, resolvedTrack);
	}

	@Override
	public final void onError(String errorMessage, int code) {
		// Only these two error codes store the message on the host; any other code is ignored.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
			host.trackErrorMessage = errorMessage;
		}
	}
}

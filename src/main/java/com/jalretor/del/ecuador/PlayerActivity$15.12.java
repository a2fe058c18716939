/*
 * Relays one track resolution to the activity: a resolved track is played together with its item,
 * and an id is stored only when the resolution reports one of two error codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.Listener {
	final PlayerActivity activity;
	final AudioItem item;
	
	PlayerActivity$15(
			final PlayerActivity activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	@Override
	public final void onIdResolved(final String id, final int dataSource) {
		if (dataSource == TrackResolver.ERROR_NO_STREAM || dataSource == TrackResolver.ERROR_UNREADABLE) {
			activity.resolvedId = id;
		}
	}
}

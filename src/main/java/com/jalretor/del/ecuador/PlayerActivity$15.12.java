package com.jalretor.del.ecuador;

/**
 * Callback for resolving the track of one AudioItem captured at creation.
 */
final class PlayerActivity$15 implements TrackResolver.Listener {
	final PlayerActivity this$0;
	final AudioItem val$item;
	
	PlayerActivity$15(
			final PlayerActivity this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResolved(final ResolvedTrack track) {
		this$0.playResolvedTrack(val$item, track);
	}

	@Override
	public final void onIdResolved(final String id, final int dataSource) {
		// Ids from any other dataSource are ignored, and resolvedId keeps its previous value.
		if (dataSource == -3 || dataSource == -1) {
			this$0.resolvedId = id;
		}
	}
}

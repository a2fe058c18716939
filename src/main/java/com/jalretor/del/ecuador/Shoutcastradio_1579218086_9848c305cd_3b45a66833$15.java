package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving val$item for the enclosing activity.
 */
final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$15 implements TrackResolver.ResultListener {
	final AudioItem val$item;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$15(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		// Hands the item and its resolved track back to the enclosing activity.
		this.this$0.playResolvedTrack(this.val$item, resolvedTrack);
	}
	
	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 and -1 keep the message; other codes leave resolverMessage unchanged.
		if (code == -3 || code == -1) {
			this.this$0.resolverMessage = message;
		}
	}
}

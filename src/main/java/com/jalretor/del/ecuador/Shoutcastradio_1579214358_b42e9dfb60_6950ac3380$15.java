package com.jalretor.del.ecuador;

/**
 * Listener tied to one AudioItem. The item and the resolved track are handed to the outer class
 * through playResolvedTrack.
 */
final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$15(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		this$0 = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		val$item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		this$0.playResolvedTrack(val$item, resolvedtrack);
	}

	@Override
	public final void onError(java.lang.String s, int i) {
		// Only codes -3 and -1 keep their message in trackErrorMessage. Other errors are ignored.
		if (i == -3 || i == -1) {
			this$0.trackErrorMessage = s;
		}
	}
}

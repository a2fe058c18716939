package com.jalretor.del.ecuador;

/**
 * Listener tied to one AudioItem. The item and the resolved track are handed to the outer class
 * through playResolvedTrack.
 */
final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$15(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380,
			AudioItem audioitem) {
		activity = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
		audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		activity.playResolvedTrack(audioItem, resolvedtrack);
	}

	@Override
	public final void onError(java.lang.String s, int i) {
		// Only codes -3 and -1 keep their message in trackErrorMessage. Other errors are ignored.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
			activity.trackErrorMessage = s;
		}
	}
}

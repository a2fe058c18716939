package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e this$0;
	final AudioItem val$item;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$15(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		this$0.playResolvedTrack(val$item, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i) {
		// Only status codes -3 and -1 carry a string that is kept as auth. All other codes are
		// ignored.
		if (i == -3 || i == -1) {
			this$0.auth = s;
		}
	}
}

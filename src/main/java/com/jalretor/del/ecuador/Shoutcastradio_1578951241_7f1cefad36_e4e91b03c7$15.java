/*
 * A resolver listener tied to one activity and one item: a resolved track goes to the activity's
 * playResolvedTrack with that item, and an error stores the failing resource for two error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity;
	final AudioItem item;

	Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$15(Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String resource, int tries) {
		// tries is compared with TrackResolver error constants; any other value leaves
		// lastResource unchanged.
		if ((tries == TrackResolver.ERROR_NO_STREAM) || (tries == TrackResolver.ERROR_UNREADABLE)) {
			activity.lastResource = resource;
		}
	}
}

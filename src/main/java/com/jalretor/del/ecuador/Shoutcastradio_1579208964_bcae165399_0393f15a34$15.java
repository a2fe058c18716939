/*
 * Result listener bound to one activity and AudioItem: a resolved track is passed with that item
 * to playResolvedTrack, and on error the message is kept in errorMessage only for codes -3 and -1,
 * while other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$15
implements TrackResolver.ResultListener {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 activity;
	final AudioItem item;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$15(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		activity.playResolvedTrack(item, resolvedtrack);
	}

	@Override
	public final void onError(String message, int code) {
		if(-3 == code || -1 == code) {
			activity.errorMessage = message;
		}
	}
}

/*
 * Receives the result of resolving one audio item for the activity: a resolved track goes, with
 * the stored item, to the activity's static handler, while an error can leave its message on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$15 implements TrackResolver.ResultListener {

	final AudioItem item;
	final Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity;

	Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$15(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity, AudioItem audioitem) {
		this.activity = activity;
		this.item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.handleResolvedTrack(this.activity, this.item, resolvedtrack);
	}

	@Override
	public final void onError(String s, int code) {
		// Keep the message only for codes -3 and -1
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
			// Other error codes leave resolverMessage unchanged, so any earlier message stays in
			// place.
			this.activity.resolverMessage = s;
		}
	}

}

/*
 * Listener for one track resolution: a resolved track is played for the captured audio item, and
 * an error only updates the activity's status message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$15
	implements TrackResolver.ResultListener {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		outer;
	final AudioItem audioItem;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$15(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8,
		AudioItem audioitem) {

		outer = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
		audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack t) {
		outer.playResolvedTrack(audioItem, t);
	}

	@Override
	public final void onError(String msg, int i) {

		// Only no-stream and unreadable errors store the message; any other code is ignored.
		switch (i) {
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE:
				outer.statusMessage = msg;
				break;
		}
	}
}

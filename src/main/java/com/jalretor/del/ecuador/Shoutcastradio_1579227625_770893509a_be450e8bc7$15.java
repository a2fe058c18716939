/*
 * Passes TrackResolver results for one AudioItem back to main: a resolved track goes to
 * main.onTrackResolved with the item, and only the no-stream and unreadable error codes store the
 * error text in main.errorMessage, while other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227625_770893509a_be450e8bc7$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579227625_770893509a_be450e8bc7 main;
	final AudioItem item;

	Shoutcastradio_1579227625_770893509a_be450e8bc7$15(Shoutcastradio_1579227625_770893509a_be450e8bc7 main, AudioItem item) {
		this.main = main;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack rt) {
		main.onTrackResolved(item, rt);
	}

	@Override
	public final void onError(String error, int eventId) {
		switch (eventId) {
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE: {
				main.errorMessage = error;
				break;
			}
		}
	}
}

/*
 * A resolved track is passed with its item to the outer object's showItemInfo. On error, the
 * message is kept in the outer resolveError only for ERROR_NO_STREAM and ERROR_UNREADABLE; other
 * codes leave it unchanged.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving the track of an item.
 */
final class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$15 implements TrackResolver.ResultListener
{

	@Override
	public void onResolved(ResolvedTrack track) {
		outer.showItemInfo(item, track);
	}

	@Override
	public void onError(String error, int errorCode)
	{
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
		{
			outer.resolveError = error;
		}
	}

	Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$15(final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}
	final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer;
	private final AudioItem item;
}

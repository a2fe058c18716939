/*
 * Relays a TrackResolver result for one item to the activity: a resolved track goes to
 * playResolvedTrack, two error codes store the returned string as albumArtUrl, and other errors
 * are ignored.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$15(PlayerActivity self, 
			AudioItem item)
	{
		this.outer = self;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		outer.playResolvedTrack(this.item, track);
	}

	@Override
	public final void onError(String artUrl, int artSource)
	{
		if (artSource == TrackResolver.ERROR_NO_STREAM || artSource == TrackResolver.ERROR_UNREADABLE)
			outer.albumArtUrl = artUrl;
	}
}

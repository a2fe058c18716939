/*
 * Listener for a track resolution: a resolved track goes, with the audio item captured at
 * construction, to outer.playResolvedTrack, while an error may only update outer.statusMessage.
 */
package com.jalretor.del.ecuador;

/* package */ final class Shoutcastradio_1579149611_b6624088b5_16bf1a1504$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer;
	final AudioItem audioItem;

	/* package */ Shoutcastradio_1579149611_b6624088b5_16bf1a1504$15( Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer, AudioItem audioItem )
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResolved( ResolvedTrack track )
	{	
		outer.playResolvedTrack(audioItem, track );
	}
	
	@Override
	public final void onError( String status, int progress )
	{	
		// only these two result codes keep their message
		if( progress == TrackResolver.ERROR_NO_STREAM || progress == TrackResolver.ERROR_UNREADABLE ){
			// Any other code leaves statusMessage holding whatever it had before; the error causes
			// no other change.
			outer.statusMessage = status;
		}
	}
}

package com.jalretor.del.ecuador;

/** 
 * Callback receiving the result of resolving an audio item.
 */
final class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$15 
implements TrackResolver.ResultListener {

	final Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$15(Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer, AudioItem audioItem) {
		
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResolved(ResolvedTrack track) {
		
		// On success the audio item is played with its resolved track.
		outer.playResolvedTrack(audioItem, track);
	}
	
	@Override
	public final void onError(String errorMessage, int resultCode) {

		// Keep the message only for result codes -3 and -1
		if(resultCode == TrackResolver.ERROR_NO_STREAM 
			|| resultCode == TrackResolver.ERROR_UNREADABLE) {
			
			// Any other result code leaves pendingMessage as it was and drops the message.
			outer.pendingMessage = errorMessage;
		}
	}
}

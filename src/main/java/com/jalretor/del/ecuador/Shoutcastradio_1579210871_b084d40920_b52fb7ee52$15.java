/*
 * Handles the result of a track lookup for one captured audio item: a resolved track is passed to
 * the owner for playback, and some errors leave a message on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210871_b084d40920_b52fb7ee52$15 implements TrackResolver.ResultListener
 {
     final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner;
     final AudioItem item;
     
     Shoutcastradio_1579210871_b084d40920_b52fb7ee52$15(final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner, final AudioItem item) {
         this.owner = owner;
         this.item = item;
     }
     
     @Override
	public final void onResolved(final ResolvedTrack track) {
         this.owner.playResolvedTrack(this.item, track);
     }
     
     @Override
	public final void onError(final String message, final int code) {
         // Only these two error codes store the message in trackErrorMessage; any other code is
         // ignored.
         if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
        	 this.owner.trackErrorMessage = message;
         }
     }
 }

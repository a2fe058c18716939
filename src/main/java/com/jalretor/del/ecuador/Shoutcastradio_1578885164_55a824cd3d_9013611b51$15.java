package com.jalretor.del.ecuador;

	/**
	 * Handler for the response from the track resolver.
	 */
	final class Shoutcastradio_1578885164_55a824cd3d_9013611b51$15 implements TrackResolver.ResultListener {
	
		/**
		 * The item this resolve request was made for, passed on together with the result.
		 */
		final AudioItem item;
		final Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner;
	
	    /**
	     * Called with a resolved track.
	     * @param resolvedTrack The resolved track.
	     */
	    @Override
	    public final void onResolved(final ResolvedTrack resolvedTrack) {
	    	owner.playResolvedTrack(item, resolvedTrack);
	    }
	    
	    /**
	     * Keeps the message for the codes -3 and -1.
	     * @param message The message.
	     */
	    @Override
	    public final void onError(final String message, int flagsAndType) {
	        // Only codes -3 and -1 keep the message. Any other code leaves trackResolveError as it
	        // was.
	        if (flagsAndType == TrackResolver.ERROR_NO_STREAM || flagsAndType == TrackResolver.ERROR_UNREADABLE) {
	        	owner.trackResolveError = message;
	        }
	    }
	    
		Shoutcastradio_1578885164_55a824cd3d_9013611b51$15(Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner, AudioItem paramObject)
		{
			super();
			this.owner = owner;
			item = paramObject;
		}
	}

/*
 * Passes a resolver's outcome for one audio item to the radio: a resolved track goes to
 * onTrackResolved together with that item.
 */
package com.jalretor.del.ecuador;

final class ResolveCallback implements com.jalretor.del.ecuador.TrackResolver.ResultListener {
    final ShoutcastRadio outer;
    final AudioItem item;
    
    ResolveCallback(ShoutcastRadio radio, AudioItem audioItem)
    {
        super();
        outer = radio;
        item = audioItem;        
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack)
    {
        outer.onTrackResolved(item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only these two error codes store the message on the radio; any other code is dropped
        // without a trace.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
            outer.resolveErrorMessage = message;
    }
}

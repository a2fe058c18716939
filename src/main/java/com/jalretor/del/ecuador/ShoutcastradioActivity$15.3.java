/*
 * Resolver listener bound to one AudioItem: a resolved track goes with that item to the activity's
 * playResolvedTrack. An error can at most store its message in trackError and starts nothing.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener
{
    ShoutcastradioActivity$15(final ShoutcastradioActivity owner, final AudioItem item) {
        this.owner=owner;
        this.item=item;
    }
    
    @Override
	public final void onResolved(final ResolvedTrack track) {
        // Pairs the track with the item captured at construction.
        this.owner.playResolvedTrack(this.item, track);
    }
    
    @Override
	public final void onError(final String message, final int code) {
        // only the messages for codes -3 and -1 are kept
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.owner.trackError = message;
        }
    }
    
    final ShoutcastradioActivity owner;
    final AudioItem item;
}

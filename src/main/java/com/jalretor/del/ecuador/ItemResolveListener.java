/*
 * Ties a resolver result to the audio item it was started for: a resolved track goes to the
 * activity along with that item, and an error message is kept only for two codes.
 */
package com.jalretor.del.ecuador;

final class ItemResolveListener implements TrackResolver.ResultListener
{
	ItemResolveListener(ShoutcastradioPlayerActivity audioGlue, AudioItem audioItem)
	{
		this.activity = audioGlue;
		this.item = audioItem;
	}
	
	ShoutcastradioPlayerActivity activity;
	
	AudioItem item;
	
	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
    {
		activity.handleResolvedTrack(item, resolvedTrack);
    }

	@Override
	public final void onError(String resolverError, int resolverErrorCode)
    {
		// Other error codes are ignored and leave resolveErrorMessage unchanged.
		if (resolverErrorCode == TrackResolver.ERROR_NO_STREAM || resolverErrorCode == TrackResolver.ERROR_UNREADABLE)
		{
	         activity.resolveErrorMessage = resolverError;
		}
    }
}

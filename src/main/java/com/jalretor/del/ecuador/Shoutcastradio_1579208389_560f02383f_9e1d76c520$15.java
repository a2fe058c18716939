/*
 * Carries an owner and an AudioItem into a track resolver callback: a resolved track is handed to
 * the owner's playResolvedTrack together with that item, while errors are only recorded.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208389_560f02383f_9e1d76c520$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner;
  final AudioItem item;

  Shoutcastradio_1579208389_560f02383f_9e1d76c520$15(Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this.owner.playResolvedTrack(this.item, resolvedTrack);
  }

  @Override
  public final void onError(String message, int errorCode)
  {
    // Only ERROR_UNREADABLE and ERROR_NO_STREAM store the message in the owner's resolverMessage;
    // any other code is dropped without effect.
    switch (errorCode) {
    case TrackResolver.ERROR_UNREADABLE:
    case TrackResolver.ERROR_NO_STREAM:
    	this.owner.resolverMessage = message;
    	return;
    }
    
    return;
  }
}

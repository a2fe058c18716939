/*
 * Listener for a track resolution. A resolved track is passed to the activity's static handler
 * together with the captured item. Only two error codes are recorded in the activity as a status
 * message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973965_59db646484_944d19ce14$15 implements TrackResolver.ResultListener
{
  
  final Shoutcastradio_1578973965_59db646484_944d19ce14 activity;
  
  final AudioItem item;
  
  Shoutcastradio_1578973965_59db646484_944d19ce14$15(final Shoutcastradio_1578973965_59db646484_944d19ce14 activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResolved(final ResolvedTrack track)
  {
    Shoutcastradio_1578973965_59db646484_944d19ce14.handleResolvedTrack(this.activity, this.item, track);
  }
  
  @Override
  public final void onError(final String result, final int resultCode)
  {
    // Other error codes are ignored and leave statusMessage unchanged.
    if (resultCode == TrackResolver.ERROR_NO_STREAM || resultCode == TrackResolver.ERROR_UNREADABLE)
    {
      this.activity.statusMessage = result;
    }
  }
}

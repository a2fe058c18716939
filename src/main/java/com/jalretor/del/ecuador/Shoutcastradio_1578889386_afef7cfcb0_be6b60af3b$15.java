/*
 * Listens for the resolution of one AudioItem on behalf of outer: a resolved track is passed to
 * outer.onTrackResolved together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$15 implements TrackResolver.ResultListener
{
  final Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b outer;
  final AudioItem item;

  Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$15(Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b paramMyPlaylistsUIFragment, AudioItem paramAudioItem)
  {
    outer = paramMyPlaylistsUIFragment; item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack result)
  { outer.onTrackResolved(item, result); }

  @Override
  public final void onError(String error, int errorCode)
  {
    // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in outer.resolveErrorMessage;
    // other error codes are ignored.
    if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))
      outer.resolveErrorMessage = error;
  }
}

/*
 * Resolver listener for one item and owner: a resolved track goes straight to the owner's
 * playResolvedTrack with the item captured at construction, and two error codes store their
 * message in trackErrorMessage, which the owner's getResolveError returns.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$15(Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 activity, AudioItem _audioItem) {
        owner = activity;
        audioItem = _audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        owner.playResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only error codes -3 and -1 record the message. Other failures are ignored here.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            // A later matching error overwrites the earlier message.
            owner.trackErrorMessage = errorMessage;
        }
    }
}

/*
 * Passes the result of resolving one AudioItem back to the owning screen: a resolved track goes to
 * onTrackResolved together with that item, while an error only stores its message in
 * resolveErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228317_7d94444b42_486a17fc28_ResolverListener implements TrackResolver.ResultListener {
    final Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer;
    final AudioItem item;

    Shoutcastradio_1579228317_7d94444b42_486a17fc28_ResolverListener(Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.onTrackResolved(this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // only the messages for codes -3 and -1 are kept
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            // Any other code leaves the previously stored message unchanged.
            this.outer.resolveErrorMessage = message;
        }

    }
}

/*
 * Result listener for a track resolution. It hands a resolved track for the captured item to the
 * activity's applyResolvedTrack, records the error message in trackError only for ERROR_NO_STREAM
 * or ERROR_UNREADABLE, and ignores other error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 outer;
    final AudioItem item;

    Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$15(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack result) {
        Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.applyResolvedTrack(outer, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            outer.trackError = message;
        }
    }
}

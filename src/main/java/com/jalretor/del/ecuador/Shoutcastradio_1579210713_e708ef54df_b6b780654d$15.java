/*
 * Resolution listener for one AudioItem. A resolved track is passed with the item to the
 * activity's playResolvedTrack, and the error message is kept only for the two listed error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210713_e708ef54df_b6b780654d$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579210713_e708ef54df_b6b780654d activity;
    final AudioItem item;

    Shoutcastradio_1579210713_e708ef54df_b6b780654d$15(Shoutcastradio_1579210713_e708ef54df_b6b780654d paramShoutcastradio_1579210713_e708ef54df_b6b780654d, AudioItem paramAudioItem) {
        this.activity = paramShoutcastradio_1579210713_e708ef54df_b6b780654d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack paramResolvedTrack) {
        this.activity.playResolvedTrack(this.item, paramResolvedTrack);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Any other error code is ignored and leaves lastErrorMessage unchanged.
        switch (paramInt) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                this.activity.lastErrorMessage = paramString;
                return;
        } 
    }
}

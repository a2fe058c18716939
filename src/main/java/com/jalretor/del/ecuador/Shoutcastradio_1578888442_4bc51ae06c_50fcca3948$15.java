package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 outte;
    final AudioItem sna;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.outte = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.sna = audioItem;
    }

    @Override
    public final void onResolved (ResolvedTrack trackResult) {
        this.outte.playResolvedTrack(this.sna, trackResult);
    }

    @Override
    public final void onError (String str, int i) {
        // Only codes -3 and -1 are kept in trackInfoError. Any other code leaves the previous
        // value in place.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.outte.trackInfoError = str;
        }
    }
}

/*
 * Fallback that fills the station activity's track fields with blanks when no track info is
 * available. It keeps only the audio item's title and type, then loads ringtone info and shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$17
implements Runnable {
    final Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$17(Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.resetRingtoneData();
        // Unlike the track-info callback, this calls applyDefaultRingtoneInfoIfRequested before
        // the fields are filled and before trackInfoLoaded is set.
        this.outer.applyDefaultRingtoneInfoIfRequested();
        this.outer.maxFileTitleChars = this.audioItem.title;
        this.outer.artistName = "";
        this.outer.albumName = "";
        this.outer.trackName = "";
        this.outer.genreName = "";
        this.outer.audioItemType = this.audioItem.type;
        this.outer.loadRingtoneInfoFromTrack();
        this.outer.trackInfoLoaded = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

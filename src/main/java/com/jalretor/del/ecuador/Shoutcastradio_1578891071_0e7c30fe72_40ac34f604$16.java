/*
 * Receives track info for one audio item on behalf of the station activity. It closes the progress
 * dialog, resets the ringtone data, then fills the artist, album and track fields from the info,
 * or blanks them if the info is null. It then loads ringtone info, marks the info as loaded and
 * shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$16
implements TrackInfoCallback {
    final Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$16(Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.resetRingtoneData();
        // maxFileTitleChars is given the item's title here.
        this.outer.maxFileTitleChars = this.audioItem.title;
        if (trackInfo != null) {
            this.outer.artistName = trackInfo.artist;
            this.outer.albumName = trackInfo.album;
            this.outer.trackName = trackInfo.title;
        } else {
            this.outer.artistName = "";
            this.outer.albumName = "";
            this.outer.trackName = "";
        }
        // The genre is always blanked, whether or not track info arrived.
        this.outer.genreName = "";
        this.outer.audioItemType = this.audioItem.type;
        this.outer.loadRingtoneInfoFromTrack();
        this.outer.trackInfoLoaded = true;
        // Runs after trackInfoLoaded is set and the fields are filled.
        this.outer.applyDefaultRingtoneInfoIfRequested();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

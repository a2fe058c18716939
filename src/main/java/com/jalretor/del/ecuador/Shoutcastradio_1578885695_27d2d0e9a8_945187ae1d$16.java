/*
 * Fills the activity's track-info fields when track details arrive for one audio item, then shows
 * the track-info dialog in place of the progress dialog. The station name and URL come from the
 * item. Artist, title and album come from the result, or are blank when it is null, and the
 * comment is always blank. All fields are set and trackInfoReady is true before showDialog runs.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$16 implements TrackInfoCallback {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$16(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity, AudioItem _aParam) {
        this.activity = activity;
        this.item = _aParam;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.closeAudioObject();
        activity.trackInfoStation = item.title;
        if (ti != null) {
            activity.trackInfoArtist = ti.artist;
            activity.trackInfoTitle = ti.title;
            activity.trackInfoAlbum = ti.album;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoTitle = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoUrl = item.url;
        activity.prepareAudioObject();
        activity.trackInfoReady = true;
        activity.resetStreamInfoStatus();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

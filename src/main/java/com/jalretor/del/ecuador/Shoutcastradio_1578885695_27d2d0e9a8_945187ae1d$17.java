/*
 * Shows the track-info dialog with only the item's station name and URL, leaving the other fields
 * blank, after removing the progress dialog. It follows the same steps as the track-info callback
 * does for a null result, except that the stream info status is reset before the fields are set
 * rather than after trackInfoReady.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$17 implements Runnable {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$17(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity, AudioItem _aParam) {
        this.activity = activity;
        this.item = _aParam;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.closeAudioObject();
        activity.resetStreamInfoStatus();
        activity.trackInfoStation = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoTitle = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoComment = "";
        activity.trackInfoUrl = item.url;
        activity.prepareAudioObject();
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

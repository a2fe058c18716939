/*
 * Receives the track info result for one audio item. It closes the progress dialog, notifies the
 * activity, and fills the activity's info fields from the item and the result, using empty strings
 * when the result is null. It then refreshes and shows the track info dialog. The fields are set
 * before refreshTrackInfo and prepareTrackInfoDialog run, so both read the new values.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887057_7aea096b5d_509c84dd62$16 implements TrackInfoCallback {

    private final Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity;

    private final AudioItem item;

    /**
     * Creates a new Shoutcastradio_1578887057_7aea096b5d_509c84dd62$16.
     *
     * @param activity
     *            the activity showing the track info
     * @param item
     *            the audio item
     */
    Shoutcastradio_1578887057_7aea096b5d_509c84dd62$16(Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.onTrackInfoRequestFinished();
        activity.infoName = item.title;
        // A null result means no metadata was found; the dialog still opens, showing the item's
        // title and description.
        if (trackInfo != null) {
            activity.infoTitle = trackInfo.title;
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}

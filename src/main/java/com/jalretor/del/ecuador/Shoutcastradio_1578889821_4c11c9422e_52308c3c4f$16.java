/*
 * Receives track details for one audio item and shows them. It closes the getting-info dialog and
 * the overlay, fills the activity's track fields from the item and the returned info, then loads
 * the image, refreshes the scroller and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$16 implements TrackInfoCallback {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity;
    final AudioItem item;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$16(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity,final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo track) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.dismissOverlay();
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre blanked rather than
        // left at their previous values.
        if (track != null) {
            activity.trackArtist = track.artist;
            activity.trackAlbum = track.album;
            activity.trackGenre = track.genre;
        } else {
            activity.trackArtist = ""; //$NON-NLS-1$
            activity.trackAlbum = ""; //$NON-NLS-1$
            activity.trackGenre = ""; //$NON-NLS-1$
        }
        activity.trackComment = "";
        activity.trackUrl = item.url;
        activity.loadImage();
        activity.trackInfoShown = true;
        activity.updateScroller();
        // The dialog opens last, after every track field and trackInfoShown are set.
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

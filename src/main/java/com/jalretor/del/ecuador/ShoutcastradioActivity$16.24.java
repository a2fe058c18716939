/*
 * Callback that finishes a track-info lookup: it closes the progress dialog and stops the lookup.
 * It then fills the activity's info fields from the item and the returned info, saves them, marks
 * the info as shown, refreshes the views and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final AudioItem item;
    final ShoutcastradioActivity activity;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.stopTrackInfoLookup(activity);
        activity.infoTitle = item.title;
        // With null info, the artist, album and genre are blanked, and the dialog still opens with
        // only the title and URL.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.url;
        ShoutcastradioActivity.saveTrackInfo(activity);
        activity.trackInfoShown = true;
        ShoutcastradioActivity.updateTrackInfoViews(activity);
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

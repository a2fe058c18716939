/*
 * Handles a track-info lookup result for an audio item. It closes the progress dialog, stops the
 * lookup, fills the activity's info fields from the result and the item, then opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$16 implements TrackInfoCallback {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$16(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer, AudioItem audioitem)
    {
        activity = outer;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = audioItem.title;
        // A null result blanks artist, album and genre, so values from an earlier track are not
        // shown.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoSubtitle = audioItem.description;
        // applyTrackInfo runs only after every info field is set, and the dialog opens last so it
        // shows those values.
        activity.applyTrackInfo();
        activity.trackInfoShowing = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

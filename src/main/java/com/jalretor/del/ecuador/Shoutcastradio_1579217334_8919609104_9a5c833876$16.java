/*
 * Handles a track info result: it closes the waiting dialog, stops the lookup, fills the
 * activity's info fields and then shows the track info dialog. Title and description always come
 * from the audio item, while artist, album and image URL come from the result.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$16 implements TrackInfoCallback {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579217334_8919609104_9a5c833876$16(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta,
            AudioItem audioitem)
    {
        activity = shoutcastradioplayerbeta;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = audioItem.title;
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoImageUrl = trackinfo.imageUrl;
        } else
        {
            // A null result blanks the looked-up fields, so nothing from an earlier track is
            // shown.
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoImageUrl = "";
        }
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.showTrackInfo = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

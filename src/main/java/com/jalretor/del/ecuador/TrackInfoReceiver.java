/*
 * Callback that shows fetched track info. It closes the progress dialog and stops the lookup, then
 * fills the activity's info fields from the item and the returned info and opens the info dialog.
 */
package com.jalretor.del.ecuador;

final class TrackInfoReceiver
    implements TrackInfoCallback
{

    final Shoutcastradio_1579213813_e4f5928191_50819c881b activity;
    final AudioItem item;

    TrackInfoReceiver(Shoutcastradio_1579213813_e4f5928191_50819c881b owner, AudioItem audioitem)
    {
        activity = owner;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = item.title;
        // A null result is handled like an empty one: the artist, album and details are blanked,
        // and the title and description still come from the item.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoDetails = trackinfo.description;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoDetails = "";
        }
        // applyTrackInfo runs after every field is set, so the dialog never shows a mix of old and
        // new values.
        activity.infoExtra = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.showingTrackInfo = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

/*
 * Callback for a finished track-info lookup on one AudioItem: it closes the progress dialog, stops
 * the lookup, fills the activity's track fields and then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216744_59187158ae_b361ee588b$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1579216744_59187158ae_b361ee588b activity;
    final AudioItem item;

    Shoutcastradio_1579216744_59187158ae_b361ee588b$16(Shoutcastradio_1579216744_59187158ae_b361ee588b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1579216744_59187158ae_b361ee588b.stopTrackInfoLookup(activity);
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings;
        // the title and description come from the item in every case.
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1579216744_59187158ae_b361ee588b.updateTrackInfo(activity);
        // This is set only after updateTrackInfo has the new fields, and refreshNowPlaying then
        // runs with it already true.
        activity.trackInfoReady = true;
        Shoutcastradio_1579216744_59187158ae_b361ee588b.refreshNowPlaying(activity);
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

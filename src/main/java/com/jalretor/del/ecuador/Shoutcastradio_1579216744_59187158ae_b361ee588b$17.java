/*
 * Runnable that fills the activity's track fields from the AudioItem alone, leaving artist, album,
 * genre and comment empty, and then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216744_59187158ae_b361ee588b$17
    implements Runnable
{

    final Shoutcastradio_1579216744_59187158ae_b361ee588b activity;
    final AudioItem item;

    Shoutcastradio_1579216744_59187158ae_b361ee588b$17(Shoutcastradio_1579216744_59187158ae_b361ee588b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1579216744_59187158ae_b361ee588b.stopTrackInfoLookup(activity);
        // Unlike the onTrackInfo callback, this calls refreshNowPlaying before the fields are
        // filled and before trackInfoReady becomes true.
        Shoutcastradio_1579216744_59187158ae_b361ee588b.refreshNowPlaying(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1579216744_59187158ae_b361ee588b.updateTrackInfo(activity);
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

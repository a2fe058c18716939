/*
 * Callback that fills the activity's track fields from a TrackInfo and then shows the track-info
 * dialog. It first removes the progress dialog and clears the pending state. The title and image
 * always come from the item and the description is always cleared. Artist, album and genre come
 * from the TrackInfo, or are blanked when it is null so the previous track's values don't stay.
 * The views are refreshed and trackInfoLoaded is set before playback stops and the dialog opens.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$16
    implements TrackInfoCallback
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$16(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        activity = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.clearPending(activity);
        activity.trackTitle = item.title;
        // A null TrackInfo still opens the dialog, with these three fields left empty.
        if(trackinfo != null)
        {
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
            activity.genre = trackinfo.genre;
        } else
        {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.description = "";
        activity.imageUrl = item.imageUrl;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.updateTrackViews(activity);
        activity.trackInfoLoaded = true;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.stopPlayback(activity);
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

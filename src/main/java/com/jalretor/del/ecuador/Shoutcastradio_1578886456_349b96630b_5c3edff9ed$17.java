/*
 * Fallback that shows the track-info dialog with only the item's title and image, every other
 * field blank. Unlike the TrackInfo callback, it stops playback before setting fields and
 * refreshing the views. It still removes the progress dialog and clears the pending state first,
 * and sets trackInfoLoaded just before the dialog opens.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$17
    implements Runnable
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$17(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        activity = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.clearPending(activity);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.stopPlayback(activity);
        activity.trackTitle = item.title;
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.description = "";
        activity.imageUrl = item.imageUrl;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.updateTrackViews(activity);
        activity.trackInfoLoaded = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

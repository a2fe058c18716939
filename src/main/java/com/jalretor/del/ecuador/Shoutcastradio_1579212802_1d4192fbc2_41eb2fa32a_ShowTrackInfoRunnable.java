package com.jalretor.del.ecuador;

/**
 * Switches the activity to the track info dialog with no track details: it dismisses the progress
 * dialog, shows the resolved source, clears artist, title, album and details, and takes the title
 * and description from the item.
 */
final class Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity;

    final AudioItem item;

    Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ShowTrackInfoRunnable(Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.displayResolvedSource(item);
        activity.startUpdatingTrackTimeIfVisible();
        activity.itemTitle = item.title;
        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";
        activity.trackDetails = "";
        activity.itemDescription = item.description;
        // The fields are set before updateStatus and showDialog run, so both use the new values.
        activity.updateStatus();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

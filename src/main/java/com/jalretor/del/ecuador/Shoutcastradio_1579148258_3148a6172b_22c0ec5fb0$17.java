/*
 * Opens the track info dialog when no details are available, showing only the item's title and
 * path. It closes the progress dialog, stops the lookup and blanks artist, album, genre and
 * comment before it applies them and sets trackInfoShown. Unlike the TrackInfoCallback path,
 * refreshControls runs here before the fields and the flag change.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$17
    implements Runnable
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$17(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity, AudioItem item)
    {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = audioItem.url;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

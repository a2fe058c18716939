/*
 * Handles a track info result. It closes the "getting track info" dialog, stops the lookup, fills
 * the activity's info fields and opens the track info dialog. Title and path always come from the
 * item; artist, album and genre come from the result, or are empty when the result is null; the
 * comment is always empty. applyTrackInfo runs after the fields are set, and trackInfoShown is set
 * before refreshControls runs.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity;
    final AudioItem item;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$16(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = item.title;
        if(trackinfo != null)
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
        activity.infoPath = item.url;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

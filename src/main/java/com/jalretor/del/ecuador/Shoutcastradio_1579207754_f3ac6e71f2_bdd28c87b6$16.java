/*
 * Receives track info for an audio item, closes the pending dialog, copies the artist, title and
 * album onto the activity and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$16 implements TrackInfoCallback
{
    final Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$16(Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.hideProgressIndicator();

        // Item name and description come from the audio item whatever the lookup returned; a null
        // trackInfo clears the three track fields to empty strings.
        activity.itemName = audioItem.title;

        if (trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackTitle = trackInfo.title;
            activity.trackAlbum = trackInfo.album;
        }
        else
        {
            activity.trackArtist = "";
            activity.trackTitle = "";
            activity.trackAlbum = "";
        }

        activity.trackComment = "";
        activity.itemDescription = audioItem.description;

        activity.showOrUpdateNotification();

        // The flag is set before updateMetadata runs, unlike TrackInfoUpdater, which calls
        // updateMetadata first.
        activity.trackInfoReady = true;
        activity.updateMetadata();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

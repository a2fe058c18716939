/*
 * Opens the track info dialog without lookup data, using only the audio item's title and
 * description and blanking every other info field.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$17
    implements Runnable
{

    final AudioItem audioItem;
    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$17(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity, AudioItem audioitem)
    {
        this.activity = activity;
        audioItem = audioitem;
	}

    @Override
    public final void run()
    {	
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Controls are refreshed here before trackInfoAvailable is set, so that refresh still sees
        // the previous flag value.
        activity.refreshControls();
        activity.infoTitle= audioItem.title;
        activity.infoArtist= "";
        activity.infoSong= "";
        activity.infoAlbum= "";
        activity.infoNotes= "";
        activity.infoDescription= audioItem.description;
        activity.applyTrackInfo();
        // Set after applyTrackInfo so the flag is raised once the fields are in place.
        activity.trackInfoAvailable= true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

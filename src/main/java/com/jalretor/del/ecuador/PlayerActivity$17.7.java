/*
 * Ends a track-info lookup with no data: closes the progress dialog, stops the lookup, blanks all
 * track fields and still shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        // Controls refresh before the fields are blanked, whereas PlayerActivity$16 refreshes only
        // after applying new info.
        owner.refreshControls();
        owner.selectedIndex = audioItem.index;
        owner.trackArtist = "";
        owner.trackTitle = "";
        owner.trackAlbum = "";
        owner.trackDetails = "";
        owner.selectedName = audioItem.name;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    PlayerActivity$17(PlayerActivity activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        audioItem = audioitem;
    }

    final PlayerActivity owner;
    final AudioItem audioItem;
}

/*
 * Handles the result of a track-info lookup: it dismisses the progress dialog, stops the lookup,
 * copies artist, title and album onto the activity, refreshes the controls and then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.selectedIndex = audioItem.index;
        // A null result still opens the dialog, with empty artist, title and album.
        if (trackinfo != null)
        {
            owner.trackArtist = trackinfo.artist;
            owner.trackTitle = trackinfo.title;
            owner.trackAlbum = trackinfo.album;
        } else
        {
            owner.trackArtist = "";
            owner.trackTitle = "";
            owner.trackAlbum = "";
        }
        // Details are cleared on both branches, so text from an earlier track never lingers.
        owner.trackDetails = "";
        owner.selectedName = audioItem.name;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    PlayerActivity$16(PlayerActivity activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        audioItem = audioitem;
    }

    final PlayerActivity owner;
    final AudioItem audioItem;
}

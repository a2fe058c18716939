/*
 * Handles the result of a track info lookup for one AudioItem. It removes the in-progress dialog
 * and stops the lookup, then fills the outer object's info fields. The name and description come
 * from the item, and artist, title and album come from the returned TrackInfo. After
 * applyTrackInfo it marks the info ready, refreshes the controls and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578881387_4c88b4c549_18de501413$16 implements TrackInfoCallback
{

    final Shoutcastradio_1578881387_4c88b4c549_18de501413 outer;
    final AudioItem item;

    Shoutcastradio_1578881387_4c88b4c549_18de501413$16(Shoutcastradio_1578881387_4c88b4c549_18de501413 shoutcastradio_1578881387_4c88b4c549_18de501413, AudioItem audioitem)
    {
        outer = shoutcastradio_1578881387_4c88b4c549_18de501413;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoName = item.title;
        // A null TrackInfo still produces the dialog, with artist, title and album set to empty
        // strings rather than left from a previous lookup.
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoTitle = trackinfo.title;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        // Details are always cleared, since TrackInfo supplies nothing for them here.
        outer.infoDetails = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        // Set only after every field is filled and applyTrackInfo has run. refreshControls and
        // showDialog(2) come after it.
        outer.infoReady = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

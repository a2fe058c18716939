/*
 * Callback for a track info lookup: it closes the progress dialog, stops the lookup, fills the
 * activity's info fields from the result or with blanks, applies them, marks info as available,
 * refreshes the controls and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$16
    implements TrackInfoCallback
{

    final AudioItem audioItem;
    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 outer;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$16(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoTitle= audioItem.title;
        // A null result still opens the dialog, with title and description from the audio item and
        // empty artist, song and album.
        if(trackinfo != null)
        {
            outer.infoArtist= trackinfo.artist;
            outer.infoSong= trackinfo.title;
            outer.infoAlbum= trackinfo.album;
        } else
        {
            outer.infoArtist= "";
            outer.infoSong= "";
            outer.infoAlbum= "";
        }
        outer.infoNotes= "";
        outer.infoDescription= audioItem.description;
        // Runs only after every info field has been assigned, so applyTrackInfo sees a complete
        // set.
        outer.applyTrackInfo();
        // Set before refreshControls runs, unlike the fallback runnable.
        outer.trackInfoAvailable= true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

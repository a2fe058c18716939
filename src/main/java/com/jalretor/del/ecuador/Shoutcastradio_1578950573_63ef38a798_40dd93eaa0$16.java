package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$16
    implements TrackInfoCallback
{

    final AudioItem val$item;
    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 this$0;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$16(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle= val$item.title;
        // With no track info, artist, song and album become empty. Title and description always
        // come from the item.
        if(trackinfo != null)
        {
            this$0.infoArtist= trackinfo.artist;
            this$0.infoSong= trackinfo.title;
            this$0.infoAlbum= trackinfo.album;
        } else
        {
            this$0.infoArtist= "";
            this$0.infoSong= "";
            this$0.infoAlbum= "";
        }
        this$0.infoNotes= "";
        this$0.infoDescription= val$item.description;
        this$0.applyTrackInfo();
        // Set before refreshControls runs, unlike the fallback runnable.
        this$0.trackInfoAvailable= true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}

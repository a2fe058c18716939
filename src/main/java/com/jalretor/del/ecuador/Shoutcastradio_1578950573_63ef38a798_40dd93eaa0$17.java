package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 for the item with only its title and description.
 */
final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$17
    implements Runnable
{

    final AudioItem val$item;
    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 this$0;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$17(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
	}

    @Override
    public final void run()
    {	
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        // Runs before the info fields are filled and before trackInfoAvailable is set.
        this$0.refreshControls();
        this$0.infoTitle= val$item.title;
        this$0.infoArtist= "";
        this$0.infoSong= "";
        this$0.infoAlbum= "";
        this$0.infoNotes= "";
        this$0.infoDescription= val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoAvailable= true;
        this$0.showDialog(2);
    }
}

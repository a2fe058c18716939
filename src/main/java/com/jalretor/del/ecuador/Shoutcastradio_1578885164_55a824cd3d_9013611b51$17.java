/*
 * Ends a track info lookup for one AudioItem without a result. It closes the progress dialog and
 * stops the lookup, sets the owner's title and url from the item with the other fields blank, and
 * shows the track info dialog with track commands on.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885164_55a824cd3d_9013611b51$17 implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        owner.stopTrackInfoLookup();

        owner.refreshControls();

        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackCoverUrl = "";
        owner.trackDetails = "";
        owner.trackUrl = item.url;

        owner.applyTrackInfo();

        owner.showingTrackCommands = true;

        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
	
	Shoutcastradio_1578885164_55a824cd3d_9013611b51$17(Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner, final AudioItem paramObject) {
		super();
		this.owner = owner;
		this.item = paramObject;
	}

	final Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner;
	final AudioItem item;
}

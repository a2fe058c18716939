/*
 * Handles the result of a track info lookup for one AudioItem. It closes the progress dialog and
 * stops the lookup, then fills the owner's track fields from the info, or with empty strings when
 * the info is null. It applies those fields and shows the track info dialog with track commands
 * on.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885164_55a824cd3d_9013611b51$16 implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        owner.stopTrackInfoLookup();

        owner.trackTitle = item.title;

        // A null result still shows the dialog, with the item's title and url.
        if (info != null)
        {
        	owner.trackArtist = info.artist;
        	owner.trackAlbum = info.album;
        	owner.trackCoverUrl = info.coverUrl;
        }
        else
        {
        	owner.trackArtist = "";
        	owner.trackAlbum = "";
        	owner.trackCoverUrl = "";
        }

        owner.trackDetails = "";
        owner.trackUrl = item.url;

        owner.applyTrackInfo();

        owner.showingTrackCommands = true;

        owner.refreshControls();

        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
	
	Shoutcastradio_1578885164_55a824cd3d_9013611b51$16(Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner, final AudioItem paramObject) {
		super();
		this.owner = owner;
		this.item = paramObject;
	}

	final Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner;
	final AudioItem item;
}

/*
 * Callback for a finished track-info lookup. It closes the progress dialog and stops the lookup,
 * then fills the activity's info fields from the item and the returned info. It then applies them,
 * refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$16 implements TrackInfoCallback
{
	
	final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer;
	final AudioItem item;

	Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$16(final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
		
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.infoTitle = item.title;
	    // A null result blanks artist, album and genre, so the dialog shows only the item's title
	    // and url.
	    if (trackInfo != null)
	    {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
	    }
	    else
	    {
    		outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
	    }
		outer.infoComment = "";
        outer.infoUrl = item.url;
		// The fields must all be set before applyTrackInfo and showDialog read them.
		outer.applyTrackInfo();
	    outer.showingTrackInfo = true;
	    outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

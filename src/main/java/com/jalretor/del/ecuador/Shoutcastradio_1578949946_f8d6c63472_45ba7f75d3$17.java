/*
 * Runnable that gives up on a track-info lookup. It closes the progress dialog, stops the lookup
 * and refreshes the controls, then shows the track-info dialog with only the item's title and url,
 * and every other field blank.
 */
package com.jalretor.del.ecuador;

final class  Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$17 implements Runnable
{
	final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer;
	final AudioItem item;
	
	Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$17(final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
	    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
	    outer.infoTitle = item.title;
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoGenre = "";
	    outer.infoComment = "";
        outer.infoUrl = item.url;
		outer.applyTrackInfo();
		outer.showingTrackInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

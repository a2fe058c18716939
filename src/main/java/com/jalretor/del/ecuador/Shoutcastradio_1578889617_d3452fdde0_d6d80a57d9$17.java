/*
 * Fallback for a track-info lookup: it closes the progress dialog, stops the lookup and shows the
 * track-info dialog with only the item's title and description, every other field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$17
	implements Runnable
{
	final Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer;
	final AudioItem item;

	Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$17(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer, AudioItem audioitem)
	{
		super();
		this.outer = outer;
		this.item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		// Controls are refreshed here before showTrackInfo is set to true, whereas the result
		// callback sets it first.
		outer.refreshControls();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

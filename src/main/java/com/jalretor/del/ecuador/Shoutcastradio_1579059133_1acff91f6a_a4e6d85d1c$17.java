/*
 * Runnable that ends a track-info lookup without a result: it dismisses the progress dialog, stops
 * the lookup, and opens the info dialog with only the item's title and image filled.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$17
	implements Runnable
{
	final Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer;
	final AudioItem item;

	Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$17(Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		// Here refreshControls runs before the fields are filled, which is the reverse of the order in
		// $16.
		outer.refreshControls();
		
		outer.infoTitle = item.title;
		outer.infoArtist = ""; 	 
		outer.infoAlbum = ""; 
		outer.infoTrack = ""; 
		outer.infoDetails = "";
		outer.infoImage = item.imageUrl;
		outer.applyTrackInfo();
		// Set after applyTrackInfo, so the dialog opened next finds the fields already filled.
		outer.infoReady = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

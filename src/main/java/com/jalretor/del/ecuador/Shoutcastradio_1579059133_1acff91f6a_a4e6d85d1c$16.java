/*
 * Track-info callback for one audio item: it dismisses the progress dialog, stops the lookup,
 * fills the outer activity's info fields, then refreshes the controls and opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$16
	implements TrackInfoCallback
{
	final Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer;
	final AudioItem item;

	Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$16(Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo playlistTrackInfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
				
		outer.infoTitle = item.title;
		
		// A null result still opens the dialog, with the item's title and image but empty artist,
		// album and track.
		if (playlistTrackInfo != null) {
			outer.infoArtist = playlistTrackInfo.artist;
			outer.infoAlbum = playlistTrackInfo.album;
			outer.infoTrack = playlistTrackInfo.title;
		} else {
			outer.infoArtist = ""; 	 
			outer.infoAlbum = ""; 
			outer.infoTrack = ""; 
		}
    	// Details are cleared on both paths, and the title and image always come from the item,
    	// not from the result.
    	outer.infoDetails = "";
		outer.infoImage = item.imageUrl;
		outer.applyTrackInfo();

		// infoReady is set before refreshControls and showDialog(2) run, so the dialog sees complete
		// fields.
		outer.infoReady = true;

		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

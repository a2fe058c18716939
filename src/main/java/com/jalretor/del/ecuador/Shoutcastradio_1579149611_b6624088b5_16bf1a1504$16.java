/*
 * Callback for a track info lookup on the captured audio item: it closes the progress dialog,
 * stops the lookup, copies station, URL and track details into outer's info fields, applies them
 * and then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

/* package */ final class Shoutcastradio_1579149611_b6624088b5_16bf1a1504$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer;
	final AudioItem audioItem;

	/* package */ Shoutcastradio_1579149611_b6624088b5_16bf1a1504$16( Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer, AudioItem audioItem )
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{	
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.infoStation = audioItem.title;
		if( trackInfo != null ){
			outer.infoArtist = trackInfo.artist;
			outer.infoTitle = trackInfo.title;
			outer.infoAlbum = trackInfo.album;
		}
		else{
			// A null result still reaches the dialog, with artist, title and album overwritten by
			// empty strings so values from an earlier lookup are not left in those fields.
			outer.infoArtist = outer.infoTitle = outer.infoAlbum = "";
		}
		outer.infoExtra = "";
		outer.infoUrl = audioItem.url;
		outer.applyTrackInfo();
		outer.showInfo = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);				
	}
}

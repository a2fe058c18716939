package com.jalretor.del.ecuador;

/* package */ final class Shoutcastradio_1579149611_b6624088b5_16bf1a1504$17 implements Runnable
{
	final Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer;
	final AudioItem audioItem;

	/* package */ Shoutcastradio_1579149611_b6624088b5_16bf1a1504$17( Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer, AudioItem audioItem )
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run()
	{	
		// Leaves the same field values as a null trackInfo does in $16, so only station and URL
		// are filled. refreshControls runs earlier here.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.infoStation = audioItem.title;
		outer.infoArtist = outer.infoTitle = outer.infoAlbum = "";
		outer.infoExtra = "";
		outer.infoUrl = audioItem.url;
		outer.applyTrackInfo();
		outer.showInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);				
	}
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$17
	implements Runnable {
	final Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$17(Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		// This path has no track info. Every field except name and URL is blanked, and refreshControls
		// runs before the fields are set.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO); 
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.trackInfoName = audioItem.title;
		outer.trackInfoArtist = "";
		outer.trackInfoTitle = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoComment = "";
		outer.trackInfoUrl = audioItem.url;
		outer.applyTrackInfo();
		// The flag is set before dialog 2 is shown.
		outer.trackInfoShown = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	} 
 }

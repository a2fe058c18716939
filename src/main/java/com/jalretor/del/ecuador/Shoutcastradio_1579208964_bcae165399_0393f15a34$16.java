package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$16
implements TrackInfoCallback {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$16(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.infoTitle = val$item.title;
		// A null trackinfo leaves artist, album and genre as empty strings rather than null. The
		// comment field is always cleared.
		if(null != trackinfo) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		}
		else {
            this$0.infoArtist = 
                    this$0.infoAlbum = 
                        this$0.infoGenre = "";
		}
		this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
		this$0.applyTrackInfo();
		// Unlike the runnable in $17, refreshControls runs here only after the info fields and
		// infoAvailable are set.
		this$0.infoAvailable = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}

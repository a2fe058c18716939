package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$16 implements TrackInfoCallback
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa this$0;
	
	/* synthetic field */
	final AudioItem item;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$16(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc, AudioItem ai) 
	{
		this.this$0 = btc;
		this.item = ai;
	}

	@Override
	public void onTrackInfo(TrackInfo ti)
	{
		// Dialog 3 is removed before dialog 2 is shown below.
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.detailsTitle = this.item.title;
		
		// A null TrackInfo blanks artist, album and summary, instead of leaving the previous
		// item's values in place.
		if (ti != null)
		{
			this.this$0.detailsArtist = ti.artist;
			this.this$0.detailsAlbum = ti.album;
			this.this$0.detailsSummary = ti.description;
		}
		else
		{
			this.this$0.detailsArtist = "";
			this.this$0.detailsAlbum = "";
			this.this$0.detailsSummary = "";
		}
		
		// Tags are always cleared, whatever TrackInfo holds.
		this.this$0.detailsTags = "";		
		this.this$0.detailsDescription = this.item.description;

		this.this$0.applyTrackInfo();
		// detailsShown is set before refreshControls and showDialog(2). $17 calls refreshControls earlier,
		// before the fields are filled.
		this.this$0.detailsShown = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}

}

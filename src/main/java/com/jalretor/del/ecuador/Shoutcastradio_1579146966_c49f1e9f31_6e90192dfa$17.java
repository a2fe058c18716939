package com.jalretor.del.ecuador;

/**
 * Fills the details the way $16 does for a null TrackInfo: title and description come from the
 * item, every other field is blank, then dialog 2 is shown.
 */
final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$17 implements Runnable
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa this$0;
	
	/* synthetic field */
	final AudioItem item;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$17(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc, AudioItem ai) 
	{
		this.this$0 = btc;
		this.item = ai;
	}

	@Override
	public void run()
	{
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		// Called here before the fields are set, whereas $16 calls it after detailsShown.
		this.this$0.refreshControls();
		this.this$0.detailsTitle = this.item.title;
		this.this$0.detailsArtist = "";	
		this.this$0.detailsAlbum = "";
		this.this$0.detailsSummary = "";
		this.this$0.detailsTags = "";		
		this.this$0.detailsDescription = this.item.description;

		this.this$0.applyTrackInfo();
		this.this$0.detailsShown = true;
		this.this$0.showDialog(2);
	}

}

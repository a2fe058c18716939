/*
 * Opens the track details dialog without any lookup result, showing only the item's title and
 * description with every other details field cleared; unlike the TrackInfo callback, it calls
 * refreshControls before the fields are filled and before detailsShown is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$17 implements Runnable
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa activity;
	
	/* synthetic field */
	final AudioItem item;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$17(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc, AudioItem ai) 
	{
		this.activity = btc;
		this.item = ai;
	}

	@Override
	public void run()
	{
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.refreshControls();
		this.activity.detailsTitle = this.item.title;
		this.activity.detailsArtist = "";	
		this.activity.detailsAlbum = "";
		this.activity.detailsSummary = "";
		this.activity.detailsTags = "";		
		this.activity.detailsDescription = this.item.description;

		this.activity.applyTrackInfo();
		this.activity.detailsShown = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

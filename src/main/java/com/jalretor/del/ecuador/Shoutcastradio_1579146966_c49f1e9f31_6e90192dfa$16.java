/*
 * Shows the track details dialog once a track info lookup answers: it closes the progress dialog,
 * ends the lookup, fills the activity's details fields and calls applyTrackInfo before the dialog
 * is displayed.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$16 implements TrackInfoCallback
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa activity;
	
	/* synthetic field */
	final AudioItem item;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$16(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc, AudioItem ai) 
	{
		this.activity = btc;
		this.item = ai;
	}

	@Override
	public void onTrackInfo(TrackInfo ti)
	{
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.detailsTitle = this.item.title;
		
		// A null TrackInfo still opens the dialog, with artist, album and summary blanked and only
		// the item's title and description shown.
		if (ti != null)
		{
			this.activity.detailsArtist = ti.artist;
			this.activity.detailsAlbum = ti.album;
			this.activity.detailsSummary = ti.description;
		}
		else
		{
			this.activity.detailsArtist = "";
			this.activity.detailsAlbum = "";
			this.activity.detailsSummary = "";
		}
		
		this.activity.detailsTags = "";		
		this.activity.detailsDescription = this.item.description;

		this.activity.applyTrackInfo();
		// detailsShown is set before refreshControls and showDialog(2). $17 calls refreshControls earlier,
		// before the fields are filled.
		this.activity.detailsShown = true;
		this.activity.refreshControls();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}

/*
 * Fills PlayerActivity's track info fields for one AudioItem and opens the track info dialog,
 * after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback
{
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$16(PlayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();

		outer.infoItemTitle = item.title;
		// A null result still opens the dialog, with empty artist, title and album, so no values
		// from an earlier item remain.
		if(trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoTitle = trackInfo.title;
			outer.infoAlbum = trackInfo.album;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoItemUrl = item.url;
		// Every info field is set before applyTrackInfo, refreshControls and the dialog run.
		outer.applyTrackInfo();
		outer.trackInfoShown = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

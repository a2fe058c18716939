/*
 * Shows the track info dialog for one audio item without looked-up details: the waiting dialog
 * goes, the lookup stops, and only title and location come from the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$17 implements Runnable {
	final Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 outer; final AudioItem audioItem;

	Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$17(Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 _outer_, AudioItem audioItem) {
		outer = _outer_;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		outer.stopTrackInfoLookup();
			
		outer.refreshControls();

		outer.infoTitle = audioItem.title;
		// Blanking these fields keeps values from an earlier track out of the dialog.
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = audioItem.url;

		outer.applyTrackInfo();

		outer.infoShown = true;	

		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

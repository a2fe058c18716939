/*
 * Fallback that closes the progress dialog and shows the track-info dialog with only the item's
 * title and URL filled in and every track field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$17 implements Runnable {
	final Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 outer;
	final AudioItem item;
	Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$17(
			Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 activity, AudioItem citem) {
		outer = activity;
		item = citem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshTrackInfoDialog();
		outer.stationName = item.title;
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackNotes = "";
		outer.stationUrl = item.url;
		outer.applyTrackInfo();
		// Marked ready even though no track info arrived, so the dialog shows the blank fields.
		outer.trackInfoReady = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

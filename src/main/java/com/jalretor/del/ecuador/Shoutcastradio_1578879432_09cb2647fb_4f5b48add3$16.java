/*
 * Callback that ends a track-info lookup: it closes the progress dialog, stops the lookup, fills
 * the owner's station and track fields from the item and info, applies them, marks them ready,
 * then refreshes and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$16 implements TrackInfoCallback {
	final Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 outer;
	final AudioItem item;
	Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$16(
			Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 activity, AudioItem citem) {
		outer = activity;
		item = citem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.stationName = item.title;
		if (info != null) {
			outer.trackTitle = info.title;
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
		} else {
			// A null info still opens the dialog, with empty track fields.
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackNotes = "";
		outer.stationUrl = item.url;
		outer.applyTrackInfo();
		outer.trackInfoReady = true;
		outer.refreshTrackInfoDialog();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

/*
 * Finishes a track-info lookup: it closes the waiting dialog, stops the lookup, and fills the
 * activity's info fields from the TrackInfo, or with empty strings when it is null, before showing
 * the info dialog. The title and URL always come from the AudioItem and never from TrackInfo, and
 * the comment is always cleared.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$16
implements TrackInfoCallback {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 activity;
	final AudioItem item;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$16(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		if(null != trackinfo) {
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		}
		else {
            activity.infoArtist = 
                    activity.infoAlbum = 
                        activity.infoGenre = "";
		}
		activity.infoComment = "";
        activity.infoUrl = item.url;
		activity.applyTrackInfo();
		// Unlike the runnable in $17, refreshControls runs here only after the info fields and
		// infoAvailable are set.
		activity.infoAvailable = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

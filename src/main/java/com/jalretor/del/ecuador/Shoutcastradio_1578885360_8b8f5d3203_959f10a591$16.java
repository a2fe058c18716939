/*
 * Fills the outer object's track fields from a track-info lookup for one audio item, then shows
 * the track-info dialog. The progress dialog is removed and the lookup stopped first; the title
 * and URL always come from the audio item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885360_8b8f5d3203_959f10a591$16 implements TrackInfoCallback {
	private final Shoutcastradio_1578885360_8b8f5d3203_959f10a591 outer;
	private final AudioItem audioItem;

	Shoutcastradio_1578885360_8b8f5d3203_959f10a591$16(Shoutcastradio_1578885360_8b8f5d3203_959f10a591 shoutcastradio_1578885360_8b8f5d3203_959f10a, AudioItem audioItem) {
		this.outer = shoutcastradio_1578885360_8b8f5d3203_959f10a;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();

		outer.trackTitle = this.audioItem.title;

		// A null result still shows the dialog, with artist, album and genre left blank.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}

		outer.trackDetails = "";
		outer.trackUrl = this.audioItem.url;
		outer.applyTrackInfo();
		outer.trackInfoReady = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

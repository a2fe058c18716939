/*
 * Fallback that shows the track-info dialog with only the audio item's title and URL, clearing
 * artist, album, genre and details, after removing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885360_8b8f5d3203_959f10a591$17 implements Runnable {
	private final Shoutcastradio_1578885360_8b8f5d3203_959f10a591 outer;
	private final AudioItem audioItem;

	Shoutcastradio_1578885360_8b8f5d3203_959f10a591$17(Shoutcastradio_1578885360_8b8f5d3203_959f10a591 shoutcastradio_1578885360_8b8f5d3203_959f10a, AudioItem audioItem) {
		this.outer = shoutcastradio_1578885360_8b8f5d3203_959f10a;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();

		outer.trackTitle = this.audioItem.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackDetails = "";
		outer.trackUrl = this.audioItem.url;
		outer.applyTrackInfo();

		// Here the controls are refreshed before trackInfoReady is set, the reverse of the order
		// used when info arrives.
		outer.trackInfoReady = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

package com.jalretor.del.ecuador;

/**
 * A Runnable that shows the track info dialog for an item with only its own
 * title and location filled in.
 *
 */
final class ShowTrackDialogRunnable implements Runnable {

	ShowTrackDialogRunnable(ShoutcastradioActivity activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.outer.stopTrackInfoLookup();
		// Unlike TrackInfoLoadedCallback, refreshControls runs before the fields are filled. Only
		// title and location come from the item; the rest are cleared.
		this.outer.refreshControls();
		outer.trackTitle = this.item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackLocation = this.item.url;
		outer.applyTrackInfo();
		outer.trackInfoReady = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	/** the activity that shows the dialog */
	final ShoutcastradioActivity outer;
	/** the AudioItem to display */
	private final AudioItem item;
}

/*
 * A StationActivity whose overrides return this screen's own resolve listener, track info callback
 * and runnables for an AudioItem, and hand back its package-private fields: six track lines and
 * the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers AudioItemListener, TrackInfoDialogCallback,
 * ShowTrackDialogTask and AudioContentActivity$18.
 */
public class AudioContentActivity extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new AudioItemListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoDialogCallback(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShowTrackDialogTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		// The returned runnable removes the getting-track-info dialog before showing a long toast
		// that track info could not be found.
		return new AudioContentActivity$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Lines come in the order title, artist, album, genre, comment, description, and any field
		// never set is null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}

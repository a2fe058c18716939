/*
 * A StationActivity whose overrides return this screen's own resolve listener, track info callback
 * and runnables for an AudioItem, and report the info fields and errorMessage.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers TrackResultListener, TrackInfoListener, ShowTrackInfoTask
 * and TrackInfoErrorTask.
 */
public class AudioPlayer extends StationActivity {

	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new TrackResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoListener(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShowTrackInfoTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new TrackInfoErrorTask(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six lines in the order title, artist, album, genre, comment, description, read from
		// package-private fields that stay null until set.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}

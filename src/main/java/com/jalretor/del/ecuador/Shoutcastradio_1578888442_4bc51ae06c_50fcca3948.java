/*
 * Wires a StationActivity to four helper classes, a new one per factory call, and reads back seven
 * string fields through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 extends StationActivity {

	String trackInfoError;
	String infoItemTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The item title comes first and artist sits ahead of song. Each call returns a new array
		// of the current field references, with null for any unset field.
		return new String[] {infoItemTitle, infoArtist, infoSong, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return trackInfoError;
	}
}

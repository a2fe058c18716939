/*
 * Hooks this screen into StationActivity. Four factory overrides return new helpers holding this
 * screen, and two getters expose its info fields and resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578891582_8659f5f16a_7f84c05930 extends StationActivity {

	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578891582_8659f5f16a_7f84c05930$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578891582_8659f5f16a_7f84c05930$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578891582_8659f5f16a_7f84c05930$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578891582_8659f5f16a_7f84c05930$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoSong sits in slot 2, between artist and album; slots with unset fields hold null.
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveError is assigned.
		return resolveError;
	}
}

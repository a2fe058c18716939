/*
 * Hooks this screen into StationActivity. The factory overrides hand out new helpers holding this
 * screen, and two getters expose its c-prefixed fields and resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578949329_63527e03f1_68d9a623a1 extends StationActivity {

	String resolveErrorMessage;
	String cTitle;
	String cBitRate;
	String cSongWebURL;
	String cAlbumCoverURL;
	String cCurrentSong;
	String cUpNext;
	boolean trackDetailsShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578949329_63527e03f1_68d9a623a1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578949329_63527e03f1_68d9a623a1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578949329_63527e03f1_68d9a623a1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578949329_63527e03f1_68d9a623a1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot order is cTitle, cBitRate, cSongWebURL, cAlbumCoverURL, cCurrentSong, cUpNext;
		// unset fields are null.
		return new String[] {cTitle, cBitRate, cSongWebURL, cAlbumCoverURL, cCurrentSong, cUpNext};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveErrorMessage is assigned.
		return resolveErrorMessage;
	}
}

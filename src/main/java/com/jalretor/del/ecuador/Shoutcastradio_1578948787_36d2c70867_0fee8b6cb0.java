/*
 * Connects this screen to StationActivity. Each factory override returns a new helper bound to
 * this screen, and two getters expose its info fields and resolver message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 extends StationActivity {

	String resolverMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, year, comment, description; unset fields are null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until resolverMessage is assigned.
		return resolverMessage;
	}
}

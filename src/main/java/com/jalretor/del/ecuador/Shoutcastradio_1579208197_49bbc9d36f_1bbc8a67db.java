/*
 * Ties this station to StationActivity. Each factory override returns a fresh helper, $15 to $18,
 * that holds this activity. The two getters hand back package-private fields, so whatever is
 * written to those fields is exactly what they report.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db extends StationActivity {

	String resolveErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean infoRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Built anew on each call in declaration order, from infoItemTitle to infoItemDescription;
		// unset fields come out as null.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}

/*
 * Returns a new helper from each factory hook, built with this activity and, for three hooks, the
 * item, and exposes six info fields and resolveError through the getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 extends StationActivity {

	String resolveError;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order of these six fields is fixed; the array is new on each call and unset fields
		// are null.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveError is assigned.
		return resolveError;
	}
}

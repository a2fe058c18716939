/*
 * Supplies StationActivity with this station's helpers, new $15 to $18 objects that hold this
 * activity. Two getters give read access to the package-private fields; they copy only the field
 * references, never the strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 extends StationActivity {

	String resolverError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean infoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order is infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation,
		// matching the declarations. The array is rebuilt per call, with null for unset fields.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
	}

	@Override
	protected String getResolveError() {
		return resolverError;
	}
}

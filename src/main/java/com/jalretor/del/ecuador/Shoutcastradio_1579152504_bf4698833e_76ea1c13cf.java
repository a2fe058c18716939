/*
 * Plugs this station into StationActivity with four factory overrides, each building a new helper
 * around this activity, plus getters for six info strings and an error message. Nothing in the
 * class assigns those fields, so they stay null until set from outside.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf extends StationActivity {

	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$18(this);
	}

	/**
	 * Genre comes fourth, comment fifth and description last, in a new array returned on each
	 * call.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}

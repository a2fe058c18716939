/*
 * Supplies a StationActivity with four helper objects built per call and bound to this activity,
 * and with getters over seven string fields that the base class reads.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888214_260f55c896_8c60b667c6 extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoSubtitle;
	boolean trackInfoShowing;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888214_260f55c896_8c60b667c6$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888214_260f55c896_8c60b667c6$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888214_260f55c896_8c60b667c6$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888214_260f55c896_8c60b667c6$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries in fixed order, with infoSubtitle last. Since a new array is built each
		// time, later field writes never change an array already handed out.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoSubtitle};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}

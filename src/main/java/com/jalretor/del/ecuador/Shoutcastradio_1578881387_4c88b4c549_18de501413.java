/*
 * Wires StationActivity's resolve and track-info hooks to helpers built per call around this
 * activity and the given item. It then answers the base class's queries for track-info lines and
 * the resolve error from plain package-private fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578881387_4c88b4c549_18de501413 extends StationActivity {

	/**
	 * This is the value getResolveError hands back. It stays null until assigned.
	 */
	String lastMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoDetails;
	String infoDescription;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578881387_4c88b4c549_18de501413$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578881387_4c88b4c549_18de501413$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578881387_4c88b4c549_18de501413$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578881387_4c88b4c549_18de501413$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The slot order is fixed by this literal, and every call returns a new array that
		// reflects the fields' current values.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoDetails, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return lastMessage;
	}
}

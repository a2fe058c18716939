/*
 * A station screen that builds new instances of its helpers $15 to $18. The first three are bound
 * to the AudioItem. It returns its six info strings and lastFailedUrl to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b extends StationActivity {

	String lastFailedUrl;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 0 is infoName and slot 5 is infoUrl. A new array is built on every call.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastFailedUrl;
	}
}

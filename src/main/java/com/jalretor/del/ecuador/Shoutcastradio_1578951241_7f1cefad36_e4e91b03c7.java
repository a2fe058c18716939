/*
 * Returns a new helper from each of the four factory hooks, bound to this activity and, where the
 * hook has one, the item; the two getters expose this screen's six info strings and lastResource.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 extends StationActivity {

	String lastResource;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The array is rebuilt on every call, and entries are null for fields never assigned.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		// lastResource is passed back as the resolve error without change.
		return lastResource;
	}
}

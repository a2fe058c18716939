/*
 * Each of the four factory hooks returns a new helper made from this activity and, where the hook
 * has one, the item; the getters pass out six info strings and lastErrorMessage.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578973796_dc9455074c_32936f9219 extends StationActivity {

	String lastErrorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578973796_dc9455074c_32936f9219$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578973796_dc9455074c_32936f9219$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578973796_dc9455074c_32936f9219$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578973796_dc9455074c_32936f9219$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// This order decides the position of each field; a new array is returned per call, with
		// null for unset fields.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until lastErrorMessage is assigned.
		return lastErrorMessage;
	}
}

/*
 * Supplies StationActivity with helpers built per call around this activity and the given item. It
 * reads six track-info strings and the last resolve message back from package-private fields that
 * other classes in the package can set.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 extends StationActivity {

	/**
	 * getResolveError returns this unchanged. It is null before anything writes it.
	 */
	String lastResolveMessage;
	String infoItemName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Every call creates a new array from the current fields, so unset entries are null.
		// Reordering the literal moves values to other indices.
		return new String[] {infoItemName, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return lastResolveMessage;
	}
}

/*
 * Answers the four factory hooks with new helpers tied to this activity, three also to the item,
 * and passes its six info fields and failedTrackId out through the two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b extends StationActivity {

	String failedTrackId;
	String infoItemTitle;
	String infoArtist;
	String infoTrackTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean infoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six-entry array made fresh on each call; fields never set yield null entries.
		return new String[] {infoItemTitle, infoArtist, infoTrackTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		// failedTrackId is returned as the resolve error unchanged, null until assigned.
		return failedTrackId;
	}
}

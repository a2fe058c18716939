/*
 * Ties one station to StationActivity through a new helper instance from each factory and through
 * getters over its own fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579217600_d822481288_73a1f164da extends StationActivity {

	/**
	 * None of these fields is set in this class; lastErrorMessage feeds getResolveError and the
	 * remaining strings feed getTrackInfoLines.
	 */
	String lastErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean trackInfoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579217600_d822481288_73a1f164da$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579217600_d822481288_73a1f164da$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579217600_d822481288_73a1f164da$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579217600_d822481288_73a1f164da$18(this);
	}

	/**
	 * Both infoItemTitle and infoTitle are listed, first and third, with infoArtist between them.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}

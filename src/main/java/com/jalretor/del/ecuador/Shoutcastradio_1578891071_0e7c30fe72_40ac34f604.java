/*
 * Binds this screen to StationActivity through four helper factories and two getters. Four
 * package-private wrappers each pass through to one inherited step.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 extends StationActivity {

	String trackResolveError;
	String maxFileTitleChars;
	String artistName;
	String trackName;
	String albumName;
	String genreName;
	String audioItemType;
	boolean trackInfoLoaded;

	/**
	 * The wrappers add no steps: this one calls playResolvedTrack, loadRingtoneInfoFromTrack calls
	 * applyTrackInfo, resetRingtoneData calls stopTrackInfoLookup, and
	 * applyDefaultRingtoneInfoIfRequested calls refreshControls.
	 */
	void useResolvedTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void loadRingtoneInfoFromTrack() {
		applyTrackInfo();
	}

	void resetRingtoneData() {
		stopTrackInfoLookup();
	}

	void applyDefaultRingtoneInfoIfRequested() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 0 is maxFileTitleChars, followed by artistName, trackName, albumName, genreName and
		// audioItemType.
		return new String[] {maxFileTitleChars, artistName, trackName, albumName, genreName, audioItemType};
	}

	@Override
	protected String getResolveError() {
		return trackResolveError;
	}
}

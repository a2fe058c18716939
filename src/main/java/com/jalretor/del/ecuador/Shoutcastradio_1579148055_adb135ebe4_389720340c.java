/*
 * A station screen that creates its helpers $15 to $18 per request, passing this screen and, for
 * the first three, the AudioItem. It hands its six info strings and resolveErrorMessage back to
 * StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579148055_adb135ebe4_389720340c extends StationActivity {

	String resolveErrorMessage;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoNotes;
	String trackInfoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579148055_adb135ebe4_389720340c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579148055_adb135ebe4_389720340c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579148055_adb135ebe4_389720340c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579148055_adb135ebe4_389720340c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, comment, notes, description. Unset fields give null slots.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoNotes, trackInfoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}

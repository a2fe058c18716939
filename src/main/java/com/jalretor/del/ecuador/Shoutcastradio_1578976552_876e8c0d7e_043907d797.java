/*
 * A station screen that hands StationActivity new instances of its helpers $15 to $18. Each is
 * made with this screen and, for the first three, the AudioItem, so every request gets its own
 * callback. Its state is read back through getTrackInfoLines and getResolveError.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578976552_876e8c0d7e_043907d797 extends StationActivity {

	String resolveMessage;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoSubtitle;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578976552_876e8c0d7e_043907d797$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578976552_876e8c0d7e_043907d797$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578976552_876e8c0d7e_043907d797$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578976552_876e8c0d7e_043907d797$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six slots in fixed order: title, artist, song, album, comment, subtitle. A field never
		// set gives a null slot.
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoSubtitle};
	}

	@Override
	protected String getResolveError() {
		return resolveMessage;
	}
}

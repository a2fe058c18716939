/*
 * Joins a StationActivity screen to four helper factories and two getters. Each factory passes
 * this screen, plus the item when given, to a newly made helper.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578674870_38f3ecf9d5_337b493865 extends StationActivity {

	String resolveError;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean infoDialogRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578674870_38f3ecf9d5_337b493865$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578674870_38f3ecf9d5_337b493865$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578674870_38f3ecf9d5_337b493865$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578674870_38f3ecf9d5_337b493865$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Two title fields appear: infoItemTitle fills slot 0 and infoTitle slot 2, with
		// infoArtist between them. Swapping these would change what each slot holds.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}

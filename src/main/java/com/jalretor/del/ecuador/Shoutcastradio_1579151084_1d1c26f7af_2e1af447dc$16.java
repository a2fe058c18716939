package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$16 implements TrackInfoCallback {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc this$0;
	final AudioItem val$item;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$16(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, final AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before the fields are refilled. Dialog 2 is shown last, after
		// trackInfoReady is set.
		this.this$0.removeDialog(3);
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.clearTrackInfo(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		// A null trackInfo blanks artist, album and genre rather than keeping the previous track's
		// values.
		if (trackInfo != null) {
			this.this$0.artist = trackInfo.artist;
			this.this$0.album = trackInfo.album;
			this.this$0.genre = trackInfo.genre;
		}
		else {
			this.this$0.artist = "";
			this.this$0.album = "";
			this.this$0.genre = "";
		}
		this.this$0.lyrics = "";
		this.this$0.imageUrl = this.val$item.imageUrl;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.updateTrackViews(this.this$0);
		this.this$0.trackInfoReady = true;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.resetTrackDisplay(this.this$0);
		this.this$0.showDialog(2);
	}
}

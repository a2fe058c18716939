package com.jalretor.del.ecuador;

/**
 * Has the same outcome as the track-info callback with no info: title and image come from the
 * item, and all other metadata is blank.
 */
final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$17 implements Runnable {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc this$0;
	final AudioItem val$item;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$17(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, final AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.clearTrackInfo(this.this$0);
		// Here resetTrackDisplay runs before the fields are set. The track-info callback runs it
		// after updateTrackViews.
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.resetTrackDisplay(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		this.this$0.artist = "";
		this.this$0.album = "";
		this.this$0.genre = "";
		this.this$0.lyrics = "";
		this.this$0.imageUrl = this.val$item.imageUrl;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.updateTrackViews(this.this$0);
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
}

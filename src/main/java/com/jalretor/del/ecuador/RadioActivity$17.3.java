package com.jalretor.del.ecuador;

final class RadioActivity$17 implements Runnable {
	final RadioActivity activity;
	final AudioItem item;
	
	RadioActivity$17(RadioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// This path has no track metadata: title and description come from the item, and the other
		// fields are emptied.
		activity.removeDialog(3);
		RadioActivity.access$5200(activity);
		RadioActivity.access$5400(activity);
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		RadioActivity.access$5000(activity);
		activity.trackInfoLoaded = true;
		activity.showDialog(2);
	}
}

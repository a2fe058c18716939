package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$17 implements Runnable {
	final /* synthetic */ AudioItem item;
	final /* synthetic */ Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity;

	Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$17(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Shoutcastradio_1579152504_bf4698833e_76ea1c13cf.access$5200(activity);
		Shoutcastradio_1579152504_bf4698833e_76ea1c13cf.access$5400(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Shoutcastradio_1579152504_bf4698833e_76ea1c13cf.access$5000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}

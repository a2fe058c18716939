package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$17
    implements Runnable
{
	Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$17(Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	/**
	 * Same end state as the details callback with null details, except access$5400 runs before the
	 * fields are set.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560.access$5200(activity);
		Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560.access$5400(activity);

    	activity.trackTitle = audioItem.title;

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackUrl = audioItem.url;

		Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560.access$5000(activity);
		activity.trackInfoRequested = true;
		activity.showDialog(2);
	}

	final Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity;
	final AudioItem audioItem;
}

/*
 * Receives TrackResolver results for one AudioItem. A resolved track is handed to the activity's
 * playResolvedTrack together with that item. An error records its url in failedUrl only for
 * ERROR_NO_STREAM or ERROR_UNREADABLE; other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity;
	final AudioItem item;

	Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$15(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity, AudioItem audioitem)
	{
		super();
		this.activity = activity;
		this.item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		activity.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String url, int errorCode)
	{
		if(errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
			activity.failedUrl = url;

	}
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0;
	final AudioItem val$item;

	Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$15(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e this$0, AudioItem audioitem)
	{
		super();
		this.this$0 = this$0;
		this.val$item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		this$0.playResolvedTrack(val$item, track);
	}

	@Override
	public final void onError(String url, int errorCode)
	{
		// Only codes -3 and -1 record the URL in failedUrl. Any other code is ignored here.
		if(errorCode == -3 || errorCode == -1)
			this$0.failedUrl = url;

	}
}

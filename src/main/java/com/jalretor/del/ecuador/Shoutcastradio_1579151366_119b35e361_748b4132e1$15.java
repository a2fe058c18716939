package com.jalretor.del.ecuador;

/**
 * Resolver callback tied to one item. The result is passed on together with the item captured at
 * creation.
 */
final class Shoutcastradio_1579151366_119b35e361_748b4132e1$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$15(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1579151366_119b35e361_748b4132e1;
		val$item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		this$0.playResolvedTrack(val$item, resolvedtrack);
	}
	
	@Override
	public final void onError(String errorMessage, int errorCode) {
		// only these two error codes keep their message
		if ((errorCode == -3) || (errorCode == -1)) {
			this$0.resolveErrorMessage = errorMessage;
		}
	}
}

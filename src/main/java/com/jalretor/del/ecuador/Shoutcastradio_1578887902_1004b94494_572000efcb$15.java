package com.jalretor.del.ecuador;

// Presents audio item info.

final class Shoutcastradio_1578887902_1004b94494_572000efcb$15 implements TrackResolver.ResultListener {

  @Override
  public final void onResolved(ResolvedTrack track) {

  	// The item captured at construction is passed together with the resolved track.
  	this$0.playResolvedTrack(val$item, track);
  }

  @Override
  public final void onError(String errorMessage, int severity) {

    // Only severities -3 and -1 store the message on this$0. Other severities are dropped, and any
    // earlier errorMessage is kept.
    switch (severity) {
      case -3:
      case -1:

        this$0.errorMessage = errorMessage;
        break;
    }
  }

  final AudioItem val$item;

  Shoutcastradio_1578887902_1004b94494_572000efcb$15(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {

    this$0 = activity;
    this.val$item = audioitem;
    
  }

  final Shoutcastradio_1578887902_1004b94494_572000efcb this$0;
}

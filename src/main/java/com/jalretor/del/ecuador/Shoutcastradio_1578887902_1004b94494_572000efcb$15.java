package com.jalretor.del.ecuador;

// Presents audio item info.

final class Shoutcastradio_1578887902_1004b94494_572000efcb$15 implements TrackResolver.ResultListener {

  @Override
  public final void onResolved(ResolvedTrack track) {

  	// The item captured at construction is passed together with the resolved track.
  	activity.playResolvedTrack(audioItem, track);
  }

  @Override
  public final void onError(String errorMessage, int severity) {

    // Only severities -3 and -1 store the message on activity. Other severities are dropped, and any
    // earlier errorMessage is kept.
    switch (severity) {
      case TrackResolver.ERROR_NO_STREAM:
      case TrackResolver.ERROR_UNREADABLE:

        activity.errorMessage = errorMessage;
        break;
    }
  }

  final AudioItem audioItem;

  Shoutcastradio_1578887902_1004b94494_572000efcb$15(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {

    this.activity = activity;
    this.audioItem = audioitem;
    
  }

  final Shoutcastradio_1578887902_1004b94494_572000efcb activity;
}

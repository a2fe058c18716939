package com.jalretor.del.ecuador;

  /**
   * Track resolver result listener which hands the resolved track to the activity
   * and keeps the error info of some errors.
   */
  final class ShoutcastradioActivity$15
     implements ResolavableAdapter.ResultListener {

    ShoutcastradioActivity activity;

    private AudioItem item;

    ShoutcastradioActivity$15(
        ShoutcastradioActivity shoutcastradioActivity,
        AudioItem item) {

      this.activity = shoutcastradioActivity;
      this.item = item;
    }

    @Override
    public final void onResult(ResolvedTrack resolvedTrack) {
      activity.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String extraInfo, int errorCode) {

      // Only error codes -3 and -1 keep their extra info on the activity; other codes are dropped.
      switch (errorCode) {
        case TrackResolver.ERROR_NO_STREAM: case TrackResolver.ERROR_UNREADABLE:
          activity.resolveErrorInfo = extraInfo;
          break;
      }
    }
  }

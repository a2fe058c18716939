package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements Fetcher.ResultListener {
    final /* synthetic */ ShoutcastradioActivity this$0;
    final /* synthetic */ AudioItem val$itemToStop;

    ShoutcastradioActivity$15(ShoutcastradioActivity main, AudioItem audioitem) {
        this.this$0 = main;
        this.val$itemToStop = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        this.this$0.playResolvedTrack(this.val$itemToStop, resolvedtrack);
    }

    @Override
    public final void onError(String errortitle, int errornum) {
        // Only codes -3 and -1 store the title. Any other error code is dropped.
        if (errornum == -3 || errornum == -1) {
            this.this$0.errorTitle = errortitle;
        }
    }
}

package com.jalretor.del.ecuador;

/**
 * Listener of the track resolver. Hands the resolved track to the
 * activity and keeps the message of the codes -1 and -3.
 */
final class ShoutcastradioActivity$15 implements
        TrackResolver.ResultListener {

    final AudioItem item;

    ShoutcastradioActivity$15(
            ShoutcastradioActivity outer, AudioItem item) {
        this.item = item;
        this.outer = outer;
    }

    @Override
    public final void onResolved(ResolvedTrack resolved) {
        outer.resultListenerDefault(item, resolved);
    }

    @Override
    public final void onError(String description, int id) {
        // Only codes -3 and -1 keep their description; every other code is ignored.
        switch (id) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                // Overwrites any earlier message, so only the latest -1 or -3 description is kept.
                outer.resolverErrorMessage = description;
                break;
            default:
                break;
        }
    }

    final ShoutcastradioActivity outer;
}

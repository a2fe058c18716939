/*
 * Resolver callback bound to one player and audio item: success passes both, with the resolved
 * track, to the player's static handler, while some errors record their message on the player.
 */
package com.jalretor.del.ecuador;

final class Player$15 implements com.jalretor.del.ecuador.TrackResolver.ResultListener {
    final Player owner;
    final AudioItem item;

    Player$15(Player player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        Player.handleResolvedTrack(owner, item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Only error codes -3 and -1 keep the message
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            // Messages for any other error code are dropped and leave the player unchanged.
            owner.resolveError = message;
        }
    }
}

package com.jalretor.del.ecuador;

/**
 * Removes the 'getting info' dialog and shows the track info
 * dialog without any received info.
 */
final class ShoutcastradioActivity$17 implements Runnable {

    final AudioItem item;

    ShoutcastradioActivity$17(
            ShoutcastradioActivity this$0, AudioItem item) {
        this.item = item;
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // 3 is the 'getting info' dialog
        this$0.removeDialog(3);
        // Same steps as with received info, but every info field is an empty string.
        this$0.clearTrackInfoDialogVariables();
        this$0.removeNotifications();
        // Only the title and location come from the item.
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoLocation = item.location;
        this$0.initTrackInfoDialogStrings();
        this$0.isTrackInfoDialogShowing = true;
        // 2 is the track info dialog
        this$0.showDialog(2);
    }

    final ShoutcastradioActivity this$0;
}

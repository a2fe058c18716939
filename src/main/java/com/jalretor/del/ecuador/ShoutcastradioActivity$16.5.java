package com.jalretor.del.ecuador;

/**
 * Removes the 'getting info' dialog and shows the track info
 * dialog with the received info.
 */
final class ShoutcastradioActivity$16 implements
        TrackInfoCallback {

    final AudioItem item;

    ShoutcastradioActivity$16(
            ShoutcastradioActivity this$0, AudioItem item) {
        this.item = item;
        this.this$0 = this$0;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // 3 is the 'getting info' dialog
        this$0.removeDialog(3);
        // Clearing comes before the fields are filled so no value from an earlier track remains.
        this$0.clearTrackInfoDialogVariables();
        this$0.trackInfoTitle = item.title;
        // A null info leaves artist, album and genre as empty strings, not null.
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoGenre = info.genre;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoGenre = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoLocation = item.location;
        this$0.initTrackInfoDialogStrings();
        // Set before showDialog so the dialog is built as the track info view.
        this$0.isTrackInfoDialogShowing = true;
        this$0.removeNotifications();
        // 2 is the track info dialog
        this$0.showDialog(2);
    }

    final ShoutcastradioActivity this$0;
}

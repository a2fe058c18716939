/*
 * Fills the owner's track-info dialog fields from a lookup result and shows the dialog. The
 * waiting dialog and its timeout are cleared first, title and URL always come from the audio item,
 * and artist, album and genre come from info when it is present.
 */
package com.jalretor.del.ecuador;

/**
*  Handles values for an audio track.
*/
final class TrackInfoCallbackImpl implements TrackInfoCallback
{
    private final Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner;
    private final AudioItem item;

    TrackInfoCallbackImpl(Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.cancelTrackInfoTimeout();
        owner.dialogTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and genre so no values
        // from an earlier track remain.
        if (info != null) {
            owner.dialogArtist = info.artist;
            owner.dialogAlbum = info.album;
            owner.dialogGenre = info.genre;
        } else {
            owner.dialogArtist = "";
            owner.dialogAlbum = "";
            owner.dialogGenre = "";
        }
        owner.dialogComment = "";
        owner.dialogUrl = item.url;
        owner.updateTrackInfoFields();
        owner.trackInfoAvailable = true;
        owner.refreshNowPlaying();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

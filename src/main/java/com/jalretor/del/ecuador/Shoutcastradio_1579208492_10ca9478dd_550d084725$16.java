/*
 * Handles a track-info reply for one AudioItem: it closes the progress dialog, cancels the pending
 * request, and fills the activity's track fields, with title and description from the item and
 * artist, album and genre from the reply, or empty when the reply is null. It then refreshes the
 * display, marks the info as available, and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208492_10ca9478dd_550d084725$16 implements TrackInfoCallback {
	final Shoutcastradio_1579208492_10ca9478dd_550d084725 activity;
	final AudioItem item;

	Shoutcastradio_1579208492_10ca9478dd_550d084725$16 ( Shoutcastradio_1579208492_10ca9478dd_550d084725 outer, final AudioItem audioItem ) {
		super( );
		activity = outer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo ( final TrackInfo trackInfo ) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.cancelTrackInfoRequest( );
		activity.trackTitle = item.title;
		if ( trackInfo != null ) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;
		activity.updateTrackInfo( );
		activity.trackInfoAvailable = true;
		activity.prepareTrackInfoDialog( );
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}


};

/*
 * Shows the track info dialog using only the item's title and description, with artist, album,
 * genre and comment empty, after it closes the progress dialog and cancels the pending request.
 * Unlike the reply callback, it calls prepareTrackInfoDialog before it sets the track fields.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208492_10ca9478dd_550d084725$17 implements Runnable {
	final Shoutcastradio_1579208492_10ca9478dd_550d084725 activity;
	final AudioItem item;

	Shoutcastradio_1579208492_10ca9478dd_550d084725$17 ( Shoutcastradio_1579208492_10ca9478dd_550d084725 outer, final AudioItem audioItem ) {
		super( );
		activity = outer;
		item = audioItem;
	}

	@Override
	public final void run ( ) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.cancelTrackInfoRequest( );
		activity.prepareTrackInfoDialog( );
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		activity.updateTrackInfo( );
		activity.trackInfoAvailable = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}


};

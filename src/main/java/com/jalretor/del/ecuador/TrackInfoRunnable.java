/*
 * Opens the info dialog for an item without any looked-up track data: it closes the loading
 * dialog, stops the lookup, blanks artist, song and album, and takes the title and description
 * from the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579219038_fad58089fb_bafbd05f78$17 implements Runnable
{
	// Dialog shown while the track info is loading
	private static final int TRACK_INFO_DIALOG = 3;

	// Dialog that displays the audio info
	private static final int AUDIO_INFO_DIALOG = 2;

	final Shoutcastradio_1579219038_fad58089fb_bafbd05f78 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1579219038_fad58089fb_bafbd05f78$17(Shoutcastradio_1579219038_fad58089fb_bafbd05f78 main, AudioItem item)
	{
		activity = main;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(TRACK_INFO_DIALOG);
		activity.stopTrackInfoLookup();
		// Unlike the track-info callback, controls are refreshed here before the info fields and
		// infoReady are set.
		activity.refreshControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoSong = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.showDialog(AUDIO_INFO_DIALOG);
	}
}

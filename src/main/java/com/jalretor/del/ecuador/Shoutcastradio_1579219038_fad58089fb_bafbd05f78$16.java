/*
 * Handles a finished track-info lookup for one item: it closes the loading dialog, stops the
 * lookup, copies the result and the item's title and description into the activity, then shows the
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579219038_fad58089fb_bafbd05f78$16 implements TrackInfoCallback
{
	// Dialog shown while the track info is loading
	private static final int TRACK_INFO_DIALOG = 3;

	// Dialog that displays the audio info
	private static final int AUDIO_INFO_DIALOG = 2;

	final Shoutcastradio_1579219038_fad58089fb_bafbd05f78 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1579219038_fad58089fb_bafbd05f78$16(Shoutcastradio_1579219038_fad58089fb_bafbd05f78 main, AudioItem item)
	{
		activity = main;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(TRACK_INFO_DIALOG);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		// A null result leaves artist, song and album as empty strings, so the dialog still opens
		// with the item's own details.
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoSong = trackInfo.title;
			activity.infoAlbum = trackInfo.album;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoSong = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.refreshControls();
		activity.showDialog(AUDIO_INFO_DIALOG);
	}
}

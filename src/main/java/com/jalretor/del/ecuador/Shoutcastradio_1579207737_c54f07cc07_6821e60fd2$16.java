/*
 * When the track info arrives, the waiting dialog is removed and the outer object's item and track
 * fields are filled from the item and the info. Its track and cue displays are then refreshed, and
 * the track-info dialog is shown.
 */
package com.jalretor.del.ecuador;

/**
 * Fills in the item information once track info has arrived and shows it.
 */
final class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$16 implements TrackInfoCallback
{

	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.refreshMetadata();

		outer.itemTitle = item.title;
		// A null trackInfo still leads to the dialog, with title, artist and album blank; the
		// comment field is blanked in either case.
		if (trackInfo != null) {
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
		}
		else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.itemDescription = item.description;

		outer.refreshTrackInfo();

		// Set after refreshTrackInfo but before refreshCueInfo, so only the cue refresh runs with
		// the flag true.
		outer.itemInfoAvailable = true;

		outer.refreshCueInfo();

		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$16(final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}
	final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer;
	private final AudioItem item;
}

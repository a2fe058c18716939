/*
 * Handles a track-info lookup result: it closes the progress dialog, stops the lookup, fills the
 * outer object's info fields from the captured item and the result, then shows the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$16
	implements TrackInfoCallback
{
	final Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer;
	final AudioItem item;

	Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$16(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer, AudioItem audioitem)
	{
		super();
		this.outer = outer;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.infoTitle = item.title;
		// A null result blanks artist, album and genre, so values from an earlier lookup are not
		// shown.
		if (trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.applyTrackInfo();
		outer.showTrackInfo = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

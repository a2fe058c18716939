/*
 * Sets the outer object's item title and description from the item, blanks every track field,
 * refreshes its displays and opens the track-info dialog, with no track data at all.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the item information without track info.
 */
final class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$17 implements Runnable
{

	@Override
	public void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		outer.refreshMetadata();
		// The cue info is refreshed before the fields are set and before itemInfoAvailable becomes
		// true.
		outer.refreshCueInfo();
		outer.itemTitle = item.title;
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.itemDescription = item.description;

		outer.refreshTrackInfo();

		outer.itemInfoAvailable = true;

		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$17(final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}
	final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer;
	private final AudioItem item;
}

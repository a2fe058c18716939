/*
 * Overwrites the radio's shared track fields for one audio item. A null TrackInfo is not treated
 * as an error: artist, title and album become empty strings, and the dialog still opens.
 */
package com.jalretor.del.ecuador;

/**	Fills in the track details once track info has been fetched and shows the track dialog.
 */
final class ShoutcastRadio$16 implements TrackInfoCallback
{
	final ShoutcastRadio outer;
	final AudioItem item;
	
	ShoutcastRadio$16(ShoutcastRadio radio, AudioItem audioItem) {
		outer = radio;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.resetTrackInfo();
		outer.itemTitle = item.title;
		
		if (trackinfo != null) {
			outer.trackArtist = trackinfo.artist;
			outer.trackTitle = trackinfo.title;
			outer.trackAlbum = trackinfo.album;
		} else {
			outer.trackArtist = "";
			outer.trackTitle = "";
			outer.trackAlbum = "";
		}
		
		// The comment is always cleared, and the subtitle comes from the item's description, not
		// from the fetched info.
		outer.trackComment = "";
		outer.itemSubtitle = item.description;
		outer.updateTrackInfo();
		// trackInfoLoaded is set before refreshControls and showDialog are called.
		outer.trackInfoLoaded = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

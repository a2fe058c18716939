/*
 * Runs the same sequence as the TrackInfoCallback version with every track field empty. Here,
 * though, refreshControls is called before the fields and trackInfoLoaded are set.
 */
package com.jalretor.del.ecuador;

/**	Shows the track dialog for an item without fetched track details.
 */
final class ShoutcastRadio$17 implements Runnable
{
	final ShoutcastRadio outer;
	final AudioItem item;
	
	ShoutcastRadio$17(ShoutcastRadio radio, AudioItem audioItem) {
		outer = radio;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.resetTrackInfo();
		outer.refreshControls();
		outer.itemTitle = item.title;
		outer.trackArtist = "";
		outer.trackTitle = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.itemSubtitle = item.description;
		outer.updateTrackInfo();
		outer.trackInfoLoaded = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}

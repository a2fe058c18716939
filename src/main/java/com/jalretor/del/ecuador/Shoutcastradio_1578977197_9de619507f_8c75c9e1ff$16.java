/*
 * When track info arrives for item, this fills outer's dialog fields, then swaps the progress
 * dialog for DIALOG_TRACK_INFO.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$16 implements TrackInfoCallback
{
	Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$16(Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo resolvedTrack)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.releaseProgressDialog();
		outer.dialogItemName = item.title;
		// A null result still shows the dialog. Artist, title and album are blanked so they don't
		// carry over from a previous item.
		if (resolvedTrack != null) {
			outer.dialogArtist = resolvedTrack.artist;
			outer.dialogTitle = resolvedTrack.title;
			outer.dialogAlbum = resolvedTrack.album;
		} else {
			outer.dialogArtist = "";
			outer.dialogTitle = "";
			outer.dialogAlbum = "";
		}
		outer.dialogExtraInfo = "";
		outer.dialogDescription = item.description;
		// The layout is built from the fields set above, so they must all be assigned first.
		outer.createLayoutAndSetDataForCurrentItemDialog();
		outer.currentItemDialogShown = true;
		outer.releaseMediaPlayerAndStopAudioService();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
	final Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer;
	final AudioItem item;
}

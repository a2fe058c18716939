/*
 * Shows DIALOG_TRACK_INFO for item using only its title and description, after clearing the
 * progress dialog and releasing playback.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$17 implements Runnable
{
	Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$17(Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.releaseProgressDialog();
		outer.releaseMediaPlayerAndStopAudioService();
		outer.dialogItemName = item.title;
		// Artist, title, album and extra info are blanked so values from an earlier dialog don't
		// appear in this one.
		outer.dialogArtist = "";
		outer.dialogTitle = "";
		outer.dialogAlbum = "";
		outer.dialogExtraInfo = "";
		outer.dialogDescription = item.description;
		outer.createLayoutAndSetDataForCurrentItemDialog();
		outer.currentItemDialogShown = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
	final Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer;
	final AudioItem item;
}

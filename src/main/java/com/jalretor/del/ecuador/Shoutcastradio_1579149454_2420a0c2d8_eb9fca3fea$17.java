/*
 * Fills in track info for one AudioItem with no fetched data: closes the progress dialog, cancels
 * the fetch timeout, refreshes the buttons, clears artist, title, album and comment, copies the
 * item's title and description, refreshes the notification, marks the info ready and opens the
 * info dialog.
 */
package com.jalretor.del.ecuador;

	final class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$17 implements Runnable {
		final Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea outer;
		final AudioItem audioItem;
		
		Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$17(Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea, AudioItem audioitem) {
			outer = shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea;
			audioItem = audioitem;
		}

		@Override
		public final void run()
		{
			outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
			outer.cancelTrackFetchTimeout();
			outer.setButtonStates();
			outer.infoItemTitle = audioItem.title;
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
			outer.infoComment = "";
			outer.infoItemDescription = audioItem.description;
			outer.updateNotification();
			outer.trackInfoReady = true;
			outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
		}
	}

/*
 * Handles a track-info result for one AudioItem: closes the progress dialog, cancels the fetch
 * timeout and copies artist, title and album into the owning object, using empty strings when the
 * result is null. The comment is always cleared and the item's title and description are copied,
 * then the notification is refreshed. trackInfoReady is set before setButtonStates, so the buttons
 * already see the info as ready when the info dialog opens.
 */
package com.jalretor.del.ecuador;

	 final class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$16 implements TrackInfoCallback {

		 final Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea outer;
		 final AudioItem audioItem;
		
		Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$16(Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea, AudioItem audioitem) {
			outer = shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea;
			audioItem = audioitem;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackinfo)
		{
			outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
			outer.cancelTrackFetchTimeout();
			outer.infoItemTitle = audioItem.title;
			if (trackinfo != null)
			{
				outer.infoArtist = trackinfo.artist;
				outer.infoTitle = trackinfo.title;
				outer.infoAlbum = trackinfo.album;
			} else
			{
				outer.infoArtist = "";
				outer.infoTitle = "";
				outer.infoAlbum = "";
			}
			outer.infoComment = "";
			outer.infoItemDescription = audioItem.description;
			outer.updateNotification();
			outer.trackInfoReady = true;
			outer.setButtonStates();
			outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
		}
	}

/*
 * Callback for a finished track-info lookup: it closes the progress dialog, stops the lookup,
 * copies the item's title and description and the result's artist, title and album into the
 * activity, then applies them and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c outer;
  final AudioItem audioItem;

  Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$16(Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c activity, AudioItem item)
  {
     outer = activity;
     audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
     outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
     outer.stopTrackInfoLookup();
     outer.itemTitle = audioItem.title;
     // A null result still opens the dialog, with artist, title and album set to empty strings.
     if (trackInfo != null)
     {
        outer.trackArtist = trackInfo.artist;
        outer.trackTitle = trackInfo.title;
        outer.trackAlbum = trackInfo.album;
     } 
     else
     {
        outer.trackArtist = "";
        outer.trackTitle = "";
        outer.trackAlbum = "";
     } 
     // The comment field is emptied whether or not a result came back.
     outer.trackComment = "";
     outer.itemDescription = audioItem.description;
     outer.applyTrackInfo();
     // Every field is filled and trackInfoLoaded raised before refreshControls runs and dialog 2 is
     // shown.
     outer.trackInfoLoaded = true;
     outer.refreshControls();
     outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}

/*
 * Runnable bound to one activity and AudioItem that ends a track-info lookup without a result: it
 * closes the progress dialog, stops the lookup, and shows the track info dialog with the item's
 * title and description and every track field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$17
  implements Runnable
{
  final Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c outer;
  final AudioItem audioItem;

  Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$17(Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c activity, AudioItem item)
  {
     outer = activity;
     audioItem = item;
  }

  /**
   * Same result as the null-trackInfo path in $16, except refreshControls runs before the fields are
   * reset and trackInfoLoaded is raised.
   */
  @Override
  public final void run()
  {
     outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
     outer.stopTrackInfoLookup();
     outer.refreshControls();
     outer.itemTitle = audioItem.title;
     outer.trackArtist = "";
     outer.trackTitle = "";
     outer.trackAlbum = "";
     outer.trackComment = "";
     outer.itemDescription = audioItem.description;
     outer.applyTrackInfo();
     // Raised only after applyTrackInfo has run.
     outer.trackInfoLoaded = true;
     outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}

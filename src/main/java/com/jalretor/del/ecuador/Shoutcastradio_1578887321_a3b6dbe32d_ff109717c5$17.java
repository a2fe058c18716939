/*
 * Shows the track info dialog for one AudioItem without any looked-up details. It dismisses the
 * progress dialog, resets the fields and stops updates, then sets only the item's title and
 * description, blanks artist, album, genre and comment, refreshes the display and marks the info
 * available.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$17 implements Runnable
{
   final Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 owner;
   final AudioItem audioItem;
      
   Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$17(Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 activity, AudioItem audioItem)
   {
      owner = activity;
      this.audioItem = audioItem;
   }
   
   @Override
   public final void run()
   {
      owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      owner.resetTrackInfo();
      owner.stopTrackInfoUpdates();        
      owner.trackTitle = audioItem.title;
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackGenre = "";
      owner.trackComment = "";
      owner.trackDescription = audioItem.description;
      owner.updateTrackInfo();
      owner.trackInfoAvailable = true;
      owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
   
}

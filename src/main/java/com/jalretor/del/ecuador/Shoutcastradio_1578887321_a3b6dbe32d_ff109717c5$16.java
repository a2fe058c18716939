/*
 * Fills the owner's track fields when info for one AudioItem arrives, then shows the track info
 * dialog. The progress dialog is removed and the old fields reset first. Title and description
 * come from the AudioItem, while artist, album and genre come from trackInfo or become empty
 * strings when it is null. The comment is cleared, the display refreshed, the info marked
 * available and updates stopped before the dialog opens.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$16 implements TrackInfoCallback
{
   final Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 owner;
   final AudioItem audioItem;
   
   Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$16(Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 activity, AudioItem audioItem)
   {
      owner = activity;
      this.audioItem = audioItem;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo trackInfo)
   {
      owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      owner.resetTrackInfo();        
      owner.trackTitle = audioItem.title;
      
      if (trackInfo != null)
      {
         owner.trackArtist = trackInfo.artist;
         owner.trackAlbum = trackInfo.album;
         owner.trackGenre = trackInfo.genre;
      }
      else
      {
         owner.trackArtist = "";
         owner.trackAlbum = "";
         owner.trackGenre = "";            
      }
      
      owner.trackComment = "";
      owner.trackDescription = audioItem.description;
      owner.updateTrackInfo();        
      owner.trackInfoAvailable = true;
      owner.stopTrackInfoUpdates();
      owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
   
}

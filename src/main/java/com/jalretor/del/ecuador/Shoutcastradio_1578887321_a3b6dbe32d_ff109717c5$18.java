/*
 * Ends a track info request that got nothing by dismissing the progress dialog and showing the
 * unable_to_get_track_info string in a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$18 implements Runnable
{
   final Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 owner;   
      
   Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$18(Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 activity)
   {
      owner = activity;
   }
   
   @Override
   public final void run()
   {
      owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      Toast.makeText(owner, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();         
   }
   
}

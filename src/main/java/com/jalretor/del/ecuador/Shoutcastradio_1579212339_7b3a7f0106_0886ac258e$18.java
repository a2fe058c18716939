/*
 * Handles the track-info failure path: shows a long toast with the unable_to_get_track_info text,
 * without stopping the lookup or changing any of the activity's track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$18 implements Runnable
{
    final Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity;
    
    Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$18(Shoutcastradio_1579212339_7b3a7f0106_0886ac258e activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
    	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	// Dialog 3 is removed before the message is shown.
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

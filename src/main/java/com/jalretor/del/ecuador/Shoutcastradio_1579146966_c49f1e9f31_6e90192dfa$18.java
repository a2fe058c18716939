/*
 * Reports a failed track info lookup: it closes the progress dialog and shows a long toast with
 * the unable_to_get_track_info message, leaving the details fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$18 implements Runnable
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa activity;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$18(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc)
	{
		this.activity = btc;
		
	}

	@Override
	public void run()
	{
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}

/*
 * Removes the waiting dialog and shows a long toast with the unable_to_get_track_info string; no
 * info dialog is opened.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be retrieved.
 */
final class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$18 implements Runnable
{

	@Override
	public void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer,
			R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$18(final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer)
	{
		super();
		this.outer = outer;
	}
	final Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 outer;
}

/*
 * Closes the owner's track info progress dialog and shows a long toast saying the track info could
 * not be got; no track fields change.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885164_55a824cd3d_9013611b51$18 implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
	
	Shoutcastradio_1578885164_55a824cd3d_9013611b51$18(Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner) {
		super();
		this.owner = owner;
	}

	final Shoutcastradio_1578885164_55a824cd3d_9013611b51 owner;
}

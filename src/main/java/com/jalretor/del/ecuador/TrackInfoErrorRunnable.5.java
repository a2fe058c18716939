/*
 * Runnable that removes the getting-track-info dialog and shows the unable_to_get_track_info
 * string as a long toast over the radio.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final ShoutcastRadio outer;
    
    TrackInfoErrorRunnable(ShoutcastRadio radio)
    {
        super();
        outer = radio;        
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

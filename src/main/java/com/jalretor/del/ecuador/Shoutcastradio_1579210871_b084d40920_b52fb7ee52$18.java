package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579210871_b084d40920_b52fb7ee52$18 implements Runnable
 {
     final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner;
     
     Shoutcastradio_1579210871_b084d40920_b52fb7ee52$18(final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner) {
         this.owner = owner;
     }
     
     @Override
	public final void run() {
         this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
         // Dialog 3 is removed first, so it does not stay open
         // behind the message.
         Toast.makeText( this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
     }
 }

package com.jalretor.del.ecuador;

/**
 * Callback for one metadata request, tied to the item it was made for.
 */
final class RadioActivity$15 implements com.jalretor.del.ecuador.TrackMetadataReader.Callback {
    final com.jalretor.del.ecuador.RadioActivity this$0;
    final com.jalretor.del.ecuador.AudioItem val$item;

    RadioActivity$15(com.jalretor.del.ecuador.RadioActivity activity, com.jalretor.del.ecuador.AudioItem item) {
	this.this$0 = activity;
	this.val$item = item;
    }

    @Override
    public final void onMetadata(com.jalretor.del.ecuador.TrackMetadata result) {
	this$0.playResolvedTrack(this.val$item, result);

	return;
    }

    @Override
    public final void onError(String error, int resultCode) {
	// Only result codes -3 and -1 store the error text; other codes are ignored.
	if ((resultCode == -3) || (resultCode == -1)) {
	    this$0.trackInfoError = error;
	}

	return;
    }
}

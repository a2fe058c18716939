package com.jalretor.del.ecuador;

/**
 * Fills the info fields with the item's name and description only. refreshControls runs here before
 * the fields are set, whereas $16 runs it after infoReady.
 */
final class Shoutcastradio_1578881387_4c88b4c549_18de501413$17 implements Runnable
{

    final Shoutcastradio_1578881387_4c88b4c549_18de501413 outer;
    final AudioItem item;

    Shoutcastradio_1578881387_4c88b4c549_18de501413$17(Shoutcastradio_1578881387_4c88b4c549_18de501413 shoutcastradio_1578881387_4c88b4c549_18de501413, AudioItem audioitem)
    {
        outer = shoutcastradio_1578881387_4c88b4c549_18de501413;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.infoName = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoDetails = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}

package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891582_8659f5f16a_7f84c05930$17
  implements Runnable
{
  final Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer;
  final AudioItem item;
  
  Shoutcastradio_1578891582_8659f5f16a_7f84c05930$17(Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1578891582_8659f5f16a_7f84c05930.access$5200(this.outer);
    // Unlike the track-info callback, access$5400 runs here before the info fields and
    // infoAvailable are set.
    Shoutcastradio_1578891582_8659f5f16a_7f84c05930.access$5400(this.outer);
    this.outer.infoTitle = this.item.title;
    // Only title and URL are known, so the other fields are blanked.
    this.outer.infoArtist = "";
    this.outer.infoSong = "";
    this.outer.infoAlbum = "";
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    Shoutcastradio_1578891582_8659f5f16a_7f84c05930.access$5000(this.outer);
    this.outer.infoAvailable = true;
    this.outer.showDialog(2);
  }
}

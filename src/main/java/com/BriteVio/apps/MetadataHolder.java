/*
 * Mutable record for a parsed title, artist, album and genre, plus a track list; every field
 * starts empty rather than null.
 */
package com.BriteVio.apps;

import java.util.ArrayList;
import java.util.List;

final class MetadataHolder {

   final MetadataParser outer;
   String title;
   String artist;
   String album;
   String genre;
   List tracks;


   private MetadataHolder(MetadataParser outer) {
      this.outer = outer;
      this.title = "";
      this.artist = "";
      this.album = "";
      this.genre = "";
      this.tracks = new ArrayList();
   }

   /**
    * The extra byte lets code outside this class reach the private constructor.
    */
   MetadataHolder(MetadataParser outer, byte unused) {
      this(outer);
   }
}

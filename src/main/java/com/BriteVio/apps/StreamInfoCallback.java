/*
 * The title is the item name, followed by the description after two line separators when there is
 * one. The status text lists the online state, current and unique listeners, peak, max and
 * bitrate, one per line. A null or empty info yields only the name and no status. The tag fields
 * are always cleared.
 */
package com.BriteVio.apps;

/**
 * Fills the activity's info fields from stream info, removes the progress dialog and shows the
 * track info dialog.
 */
final class StreamInfoCallback implements StreamInfoListener {

   final Audio48029 audio;
   final AudioItem item;


   StreamInfoCallback(Audio48029 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.audio.removeDialog(Audio48029.DIALOG_TRACK_INFO_PROGRESS);
      this.audio.infoTask = null;
      // Compared by reference with StreamInfo.empty(), so only that exact instance counts as
      // empty.
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // For example, name "Radio" with description "Jazz" gives "Radio", two separators, then
         // "Jazz".
         if(info.getDescription().length() > 0) {
            this.audio.trackInfoTitle = this.item.getName() + separator + separator + info.getDescription();
         } else {
            this.audio.trackInfoTitle = this.item.getName();
         }

         // Any nonzero status counts as online, and only zero is offline.
         StringBuilder status = (new StringBuilder()).append(info.getStatus() != 0?this.audio.getString(R.string.metadata_status_online):this.audio.getString(R.string.metadata_status_offline)).append(separator);
         status = status.append(this.audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator).append(this.audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator).append(this.audio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator).append(this.audio.getString(R.string.metadata_bitrate, info.getBitrate()));
         this.audio.trackInfoShoutcast = status.toString();
      } else {
         this.audio.trackInfoTitle = this.item.getName();
         this.audio.trackInfoShoutcast = "";
      }

      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.genre = "";
      this.audio.trackLength = this.item.getDuration();
      this.audio.showingTrackInfo = true;
      this.audio.trackInfoItem = null;
      this.audio.showDialog(Audio48029.DIALOG_TRACK_INFO);
   }
}

/*
 * Reads tags from an audio file descriptor on a background thread and hands the result to a
 * listener. doInBackground passes its parameters to extractMetadata, which uses only the first
 * descriptor. onPostExecute delivers the result only if the task was not cancelled and the
 * listener is still set, and onCancelled drops the listener.
 */
package com.BriteVio.apps;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements MetadataTask {

   private MetadataListener callback;


   public MetadataLoadTask(MetadataListener callback) {
      this.callback = callback;
   }

   /**
    * Returns TrackMetadata.empty() when the first descriptor is null or extraction throws; an
    * empty array throws ArrayIndexOutOfBoundsException at descriptors[0].
    */
   private static TrackMetadata extractMetadata(AssetFileDescriptor ... descriptors) {

         if(descriptors[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
               // Reads only the byte range that the descriptor covers, starting at its offset.
               retriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(), descriptors[0].getLength());
               // Falls back to the album artist when no artist is tagged.
               TrackMetadataBuilder builder = (new TrackMetadataBuilder()
                     .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                     .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null?retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST):retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                     .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                     .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                     .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                     .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
               // Returning from inside try still runs the finally block, so the retriever is
               // released on every path.
               return builder.build();
            } catch (IllegalArgumentException e) {
               // Failures are logged and fall through to the empty result.
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // Any IOException from release is ignored, so it cannot replace the result.
               try {
                  retriever.release();
               } catch (java.io.IOException e) {
               }
            }
         }

         return TrackMetadata.empty();
   }

   /**
    * params must be an AssetFileDescriptor array at run time, or this cast throws
    * ClassCastException.
    */
   protected final Object doInBackground(Object[] params) {
      return extractMetadata((AssetFileDescriptor[])params);
   }

   /**
    * Clearing the callback drops the listener reference, and onPostExecute also checks
    * isCancelled, so either guard blocks delivery.
    */
   protected final void onCancelled() {
      this.callback = null;
   }

   protected final void onPostExecute(Object result) {
      TrackMetadata metadata = (TrackMetadata)result;
      if(!this.isCancelled() && this.callback != null) {
         this.callback.onMetadataLoaded(metadata);
      }

   }
}

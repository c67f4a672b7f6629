/*
 * Builds one int table per enum, indexed by each constant's ordinal, that holds a fixed case
 * number counting from 1 in the order listed here. The tables are filled once during class
 * initialization. A constant that is absent at run time is skipped by catching NoSuchFieldError,
 * which leaves its slot at 0.
 */
package com.BriteVio.apps;

final class EnumSwitchMap {

   /**
    * Sized from values(), so every ordinal has a slot; any slot not set below stays 0.
    */
   static final int[] PLAYLIST_MODE = new int[PlaylistMode.values().length];
   static final int[] ERROR_TYPE;
   static final int[] PLAYBACK_STATE;
   static final int[] REPEAT_MODE;


   static {

      // Swallowing NoSuchFieldError leaves that slot at 0, so a missing constant never stops class
      // initialization.
      try {
         PLAYLIST_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         PLAYLIST_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // The stored numbers follow the listing order here, not ordinal order; for example, if
      // ERROR_LOADING had ordinal 0, ERROR_TYPE[0] would still become 2.
      ERROR_TYPE = new int[ErrorType.values().length];

      try {
         ERROR_TYPE[ErrorType.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ERROR_TYPE[ErrorType.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ERROR_TYPE[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Paused always maps to 4 and Preparing to 1, whatever their ordinals are.
      PLAYBACK_STATE = new int[PlaybackState.values().length];

      try {
         PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      REPEAT_MODE = new int[RepeatMode.values().length];

      try {
         REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}

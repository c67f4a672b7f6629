package com.BriteVio.apps;

/**
 * Maps each enum's ordinal to a fixed case number, so switches on these enums do not depend on
 * constant order.
 */
final class EnumSwitchMap {

   /**
    * Case numbers start at 1, so a 0 entry always means a constant with no mapping.
    */
   static final int[] $SwitchMap$com$BriteVio$apps$PlayOrder = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$BriteVio$apps$PlaylistError;
   static final int[] $SwitchMap$com$BriteVio$apps$PlaybackState;
   static final int[] $SwitchMap$com$BriteVio$apps$RepeatMode;


   static {

      // Each entry is guarded separately. If a constant is missing at run time, NoSuchFieldError
      // leaves that entry at 0 and the rest still fill.
      try {
         $SwitchMap$com$BriteVio$apps$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Each array is sized to its enum's current constant count, so every ordinal indexes within
      // range.
      $SwitchMap$com$BriteVio$apps$PlaylistError = new int[ErrorType.values().length];

      try {
         $SwitchMap$com$BriteVio$apps$PlaylistError[ErrorType.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlaylistError[ErrorType.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlaylistError[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$BriteVio$apps$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$BriteVio$apps$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$BriteVio$apps$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$BriteVio$apps$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$BriteVio$apps$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}

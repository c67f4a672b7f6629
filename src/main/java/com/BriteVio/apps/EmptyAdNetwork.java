/*
 * Implements every AdNetwork hook with a fixed refusal. No view is inflated, the network reports
 * itself unavailable and unsupported, ad loads and view checks return false, and both priority and
 * timeout are 0.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder ad network that never shows anything.
 */
public class EmptyAdNetwork extends AdNetwork {

   @Override
   public final View inflateView(LayoutInflater inflater) {
      return null;
   }

   @Override
   protected final boolean isAvailable() {
      return false;
   }

   @Override
   public final boolean isSupported(Activity activity) {
      return false;
   }

   /**
    * The listener is never called from here.
    */
   @Override
   public final boolean loadAd(Activity activity, ViewGroup group, AdLoadListener listener) {
      return false;
   }

   @Override
   protected final boolean isViewReady(View view) {
      return false;
   }

   @Override
   protected final int getPriority() {
      return 0;
   }

   @Override
   protected final int getTimeout() {
      return 0;
   }
}

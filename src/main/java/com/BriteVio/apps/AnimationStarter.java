/*
 * Runnable that starts one animation on a view held only through a WeakReference, so a posted
 * instance does not keep the view alive.
 */
package com.BriteVio.apps;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

   private final WeakReference<View> viewRef;
   private final Animation animation;


   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference<View>(view);
      this.animation = animation;
   }


   public final void run() {
      // Null once the view has been garbage-collected, in which case run does nothing.
      View view = this.viewRef.get();
      // Invisible views still get the animation.
      if(view != null && animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }

   }
}

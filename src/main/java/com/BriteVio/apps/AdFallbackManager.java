/*
 * Keeps every ad network in static fields shared by all instances and passes the activity
 * lifecycle on to them. pauseAll, resumeAll and destroyAll each call the same method on every
 * network reference that is not null, in one fixed order. As a FallbackListener it also owns a
 * static fallback cursor. resetFallbackIndex zeroes that cursor. getNextFallbackNetwork advances
 * it and scans the remaining slots up to maxFallbackIndex. When a network is chosen, that method
 * wires it back to this manager and hands it a view found by the network's priority. Because all
 * of this state is static, every instance shares one cursor and one set of networks.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {

   private static final boolean leadBoltFirst = false;
   private static final boolean debugEnabled = false;
   /**
    * Each network reference starts null, and the lifecycle methods test each one for null before
    * calling it.
    */
   private static FirstAdNetwork firstAdNetwork = null;
   private static SecondAdNetwork secondAdNetwork = null;
   private static ThirdAdNetwork thirdAdNetwork = null;
   private static FourthAdNetwork fourthAdNetwork = null;
   private static FifthAdNetwork fifthAdNetwork = null;
   private static SeventhAdNetwork seventhAdNetwork = null;
   private static EighthAdNetwork eighthAdNetwork = null;
   private static NinthAdNetwork ninthAdNetwork = null;
   private static TenthAdNetwork tenthAdNetwork = null;
   private static EleventhAdNetwork eleventhAdNetwork = null;
   private static TwelfthAdNetwork twelfthAdNetwork = null;
   private static EmptyAdNetwork emptyAdNetwork = null;
   private static int slotA = -1;
   private static int slotB = -1;
   private static int slotC = -1;
   private static int slotD = -1;
   private static int slotE = -1;
   private static int slotF = 0;
   private static int slotG = -1;
   private static int slotH = -1;
   private static int slotI = -1;
   private static int slotJ = -1;
   private static int slotK = -1;
   private static int slotL = -1;
   private static int slotM = -1;
   private static int slotN = -1;
   private static int slotO = -1;
   private static int slotP = -1;
   private static int slotQ = -1;
   private static int slotR = -1;
   private static int slotS = -1;
   private static int slotT = -1;
   private static int slotU = -1;
   private static int slotV = -1;
   private static int slotW = -1;
   private static int slotX = -1;
   private static int slotY = -1;
   private static int slotZ = -1;
   /**
    * Last fallback slot reached, shared across instances because it is static. It is 0 until the
    * first advance, is set back to 0 by resetFallbackIndex, and rises by exactly one on each
    * getNextFallbackNetwork call with a non-null view.
    */
   private static int fallbackIndex;
   private static boolean slotFlag = false;
   /**
    * The only network this class creates itself; it is made lazily inside getNextFallbackNetwork
    * and kept for reuse on later selections.
    */
   private static LeadBoltAdNetwork leadBoltAdNetwork;
   /**
    * Inclusive upper bound of the fallback scan, fixed once in the static initializer below.
    */
   private static final int maxFallbackIndex;


	static {
		int lowerBound;
		if(leadBoltFirst) {
			lowerBound = 1;
		} else {
			lowerBound = 0;
		}

		// The bound is the larger of 7 and lowerBound, and lowerBound is 1 or 0, so the result is
		// 7 in both branches; for example, max(0, 7) = 7.
		maxFallbackIndex = Math.max(lowerBound, 7);
	}

   /**
    * Calls pause with the same activity on each created network in a fixed order, with
    * leadBoltAdNetwork after fifthAdNetwork and emptyAdNetwork after ninthAdNetwork. Null
    * references are skipped, so the call does nothing before any network exists.
    */
   static void pauseAll(Activity activity) {
      if(firstAdNetwork != null) {
         firstAdNetwork.pause(activity);
      }

      if(secondAdNetwork != null) {
         secondAdNetwork.pause(activity);
      }

      if(thirdAdNetwork != null) {
         thirdAdNetwork.pause(activity);
      }

      if(fourthAdNetwork != null) {
         fourthAdNetwork.pause(activity);
      }

      if(fifthAdNetwork != null) {
         fifthAdNetwork.pause(activity);
      }

      if(leadBoltAdNetwork != null) {
         leadBoltAdNetwork.pause(activity);
      }

      if(seventhAdNetwork != null) {
         seventhAdNetwork.pause(activity);
      }

      if(eighthAdNetwork != null) {
         eighthAdNetwork.pause(activity);
      }

      if(ninthAdNetwork != null) {
         ninthAdNetwork.pause(activity);
      }

      if(emptyAdNetwork != null) {
         emptyAdNetwork.pause(activity);
      }

      if(tenthAdNetwork != null) {
         tenthAdNetwork.pause(activity);
      }

      if(eleventhAdNetwork != null) {
         eleventhAdNetwork.pause(activity);
      }

      if(twelfthAdNetwork != null) {
         twelfthAdNetwork.pause(activity);
      }

   }

   static void checkAdNetworks() {
      if(firstAdNetwork != null) {
         ;
      }

      if(secondAdNetwork != null) {
         ;
      }

      if(thirdAdNetwork != null) {
         ;
      }

      if(fourthAdNetwork != null) {
         ;
      }

      if(fifthAdNetwork != null) {
         ;
      }

      if(leadBoltAdNetwork != null) {
         ;
      }

      if(seventhAdNetwork != null) {
         ;
      }

      if(eighthAdNetwork != null) {
         ;
      }

      if(ninthAdNetwork != null) {
         ;
      }

      if(emptyAdNetwork != null) {
         ;
      }

      if(tenthAdNetwork != null) {
         ;
      }

      if(eleventhAdNetwork != null) {
         ;
      }

      if(twelfthAdNetwork != null) {
         ;
      }

   }

   /**
    * Mirrors pauseAll with resume, in the same order and with the same null checks.
    */
   static void resumeAll(Activity activity) {
      if(firstAdNetwork != null) {
         firstAdNetwork.resume(activity);
      }

      if(secondAdNetwork != null) {
         secondAdNetwork.resume(activity);
      }

      if(thirdAdNetwork != null) {
         thirdAdNetwork.resume(activity);
      }

      if(fourthAdNetwork != null) {
         fourthAdNetwork.resume(activity);
      }

      if(fifthAdNetwork != null) {
         fifthAdNetwork.resume(activity);
      }

      if(leadBoltAdNetwork != null) {
         leadBoltAdNetwork.resume(activity);
      }

      if(seventhAdNetwork != null) {
         seventhAdNetwork.resume(activity);
      }

      if(eighthAdNetwork != null) {
         eighthAdNetwork.resume(activity);
      }

      if(ninthAdNetwork != null) {
         ninthAdNetwork.resume(activity);
      }

      if(emptyAdNetwork != null) {
         emptyAdNetwork.resume(activity);
      }

      if(tenthAdNetwork != null) {
         tenthAdNetwork.resume(activity);
      }

      if(eleventhAdNetwork != null) {
         eleventhAdNetwork.resume(activity);
      }

      if(twelfthAdNetwork != null) {
         twelfthAdNetwork.resume(activity);
      }

   }

   static void noOp() {}

   /**
    * Calls destroy on each created network in the same order as pauseAll. The references stay set
    * afterwards, so a later pauseAll or resumeAll reaches these same destroyed instances.
    */
   static void destroyAll(Activity activity) {
      if(firstAdNetwork != null) {
         firstAdNetwork.destroy(activity);
      }

      if(secondAdNetwork != null) {
         secondAdNetwork.destroy(activity);
      }

      if(thirdAdNetwork != null) {
         thirdAdNetwork.destroy(activity);
      }

      if(fourthAdNetwork != null) {
         fourthAdNetwork.destroy(activity);
      }

      if(fifthAdNetwork != null) {
         fifthAdNetwork.destroy(activity);
      }

      if(leadBoltAdNetwork != null) {
         leadBoltAdNetwork.destroy(activity);
      }

      if(seventhAdNetwork != null) {
         seventhAdNetwork.destroy(activity);
      }

      if(eighthAdNetwork != null) {
         eighthAdNetwork.destroy(activity);
      }

      if(ninthAdNetwork != null) {
         ninthAdNetwork.destroy(activity);
      }

      if(emptyAdNetwork != null) {
         emptyAdNetwork.destroy(activity);
      }

      if(tenthAdNetwork != null) {
         tenthAdNetwork.destroy(activity);
      }

      if(eleventhAdNetwork != null) {
         eleventhAdNetwork.destroy(activity);
      }

      if(twelfthAdNetwork != null) {
         twelfthAdNetwork.destroy(activity);
      }

   }

   @Override
   public final void resetFallbackIndex() {
      // Zeroing the cursor makes the next scan start again at slot 1.
      fallbackIndex = 0;
   }

   @Override
   public final void getNextFallbackNetwork(View view) {
      // A null view returns at once without moving the cursor.
      if(view != null) {
         AdNetwork network = null;
         // The loop initializer stores this value back into fallbackIndex, while the scan advances
         // only the local index, so the cursor rises by exactly one per call. For example, cursor
         // 3 becomes 4 and slots 4 to 7 are scanned. From cursor 7 the start is 8, above the
         // bound, so the loop body never runs and network stays null.
         int index = fallbackIndex + 1;

         // Walks the remaining fallback slots; LeadBolt is the only network that can be picked.
         for(fallbackIndex = index; index <= maxFallbackIndex; ++index) {
            if(leadBoltFirst && index == -1) {
               if(leadBoltAdNetwork == null) {
                  leadBoltAdNetwork = new LeadBoltAdNetwork();
               }

               network = leadBoltAdNetwork;
               break;
            }
         }

         // A chosen network is flagged as a fallback and its fallbackListener is pointed at this
         // manager before it is given any view.
         if(network != null) {
            network.fallbackListener = this;
            network.isFallback = true;
         }

         if(network != null) {
            // The view is replaced by the ViewUtils.findView result for the network's priority,
            // and isViewReady is called only when that result is not null.
            view = ViewUtils.findView(view, network.getPriority());
            if(view != null) {
               network.isViewReady(view);
            }
         }
      }

   }
}

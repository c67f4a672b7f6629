/*
 * Creates one shared ConstructorToken when this class is first initialized.
 */
package com.BriteVio.apps;

final class ConstructorTokenHolder {

   public static final ConstructorToken token;

   static {
       token = new ConstructorToken((byte)0);
   }
}

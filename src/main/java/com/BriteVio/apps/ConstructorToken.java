/*
 * Instances can be created only inside this package, through the byte constructor.
 */
package com.BriteVio.apps;

public final class ConstructorToken {

   private ConstructorToken() {}

   ConstructorToken(byte unused) {
      this();
   }
}

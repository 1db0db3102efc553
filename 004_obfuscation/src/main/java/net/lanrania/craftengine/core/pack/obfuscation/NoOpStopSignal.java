/*
 * A ParseScope that ignores halt, so isHalted always returns false.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class NoOpStopSignal implements ParseScope {
   NoOpStopSignal() {
      super();
   }

   @Override
   public void halt() {
   }

   @Override
   public boolean isHalted() {
      return false;
   }
}

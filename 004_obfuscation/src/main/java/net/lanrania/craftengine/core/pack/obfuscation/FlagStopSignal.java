/*
 * A resettable ParseScope: halt sets a flag, and isHalted reports it until reset clears it.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class FlagStopSignal implements ParseScope {
   private boolean halted;

   FlagStopSignal() {
      super();
   }

   @Override
   public void halt() {
      this.halted = true;
   }

   @Override
   public boolean isHalted() {
      return this.halted;
   }

   public void reset() {
      this.halted = false;
   }
}

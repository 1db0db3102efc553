/*
 * Computes a grown capacity of half again the current size, capped at maxGrowth but never below
 * minGrowth.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class CapacityUtils {
  private static final long maxGrowth;

  static {
    long ipower = 0x5d5abc5a0c77L;
    long tower = 0x5d5ac3a5f380L;
    maxGrowth = ipower ^ tower;
  }

  public static int growCapacity(int current, int minGrowth, long seed) {
    // Long arithmetic keeps current plus half from overflowing int; a current of 10 gives 15, and
    // a minGrowth of 20 would then win.
    long newCapacity = (long) current + (current >> 1);
    return (int) Math.max(Math.min(newCapacity, maxGrowth), minGrowth);
  }
}

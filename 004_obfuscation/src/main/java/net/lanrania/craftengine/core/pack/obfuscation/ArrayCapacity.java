package net.lanrania.craftengine.core.pack.obfuscation;

class ArrayCapacity {
   private static final long MAX_CAPACITY = 0x39c4ed8f521L ^ 0x39c31270ad6L;

   // grows by half, capped at MAX_CAPACITY, but never below the required size
   public static int growCapacity(int current, int required, int high, int low) {
      long key = (long)high << 32 | (long)low << 32 >>> 32;
      return (int)Math.max(Math.min((long)current + (long)(current >> 1), MAX_CAPACITY), (long)required);
   }
}

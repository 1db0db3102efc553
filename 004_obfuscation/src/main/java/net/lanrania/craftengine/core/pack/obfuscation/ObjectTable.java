/*
 * Stores pairs in one flat array, with each key at an even index and its value in the slot right
 * after it. add appends a key, reserves the value slot, and returns the key's index. indexOf finds
 * a key and returns that same index, and getAt and setAt read or write the value at index + 1.
 * Duplicate keys are not rejected, and indexOf returns the first one added.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

class ObjectTable {
   public static final int ENTRY_OFFSET;
   private static final int NOT_FOUND = -1;
   private Object[] entries;
   /**
    * Counts used slots, two per entry, so it stays even and is always the index of the next key.
    */
   private int size;
   private static final long[] KEYS;
   private static final Integer[] CACHE;

   ObjectTable(long key) {
      this.entries = new Object[decodeInt(25786, 0x4d6704ae329a673fL ^ key)];
   }

   public int indexOf(ListKey key, short check, long seed) {
      long combined = (long)check << 48 | seed << 16 >>> 16;
      boolean debug = DebugFlags.ENABLED;
      int index = 0;

      while(true) {
         try {
            if (index < this.size) {
               if (check >= 0) {
                  // Keys are compared by identity, so an equal but distinct ListKey is not found.
                  if (this.entries[index] == key) {
                     return index;
                  }

                  index += 2;
               }

               if (!debug) {
                  continue;
               }
            }
         } catch (MatchException e) {
            throw e;
         }

         // a negative check keeps the loop running
         if (check >= 0) {
            return -1;
         }
      }
   }

   public int add(long key, ListKey entry) {
      key ^= 0x118fdba3959L;
      int high = (int)(key >>> 32);
      int low = (int)(key << 32 >>> 32);
      boolean debug = DebugFlags.ENABLED;
      int index = this.size;
      // Both slots are reserved before the capacity check; for example, with length 2 and size 2,
      // valueIndex 3 grows the array to max(2 + 1, 4) = 4.
      this.size += 2;
      int valueIndex = index + 1;
      int length = this.entries.length;

      try {
         if (debug) {
            return valueIndex;
         }

         if (valueIndex >= length) {
            Object[] grown = new Object[ArrayCapacity.growCapacity(length, valueIndex + 1, high, low)];
            System.arraycopy(this.entries, 0, grown, 0, length);
            this.entries = grown;
         }
      } catch (MatchException e) {
         throw e;
      }

      // Only the key is written here; the value slot stays null until setAt fills it, so getAt can
      // return null.
      this.entries[index] = entry;
      return index;
   }

   @Nullable
   public ImageEntry getAt(int index) {
      return (ImageEntry)this.entries[index + 1];
   }

   public void setAt(int index, ImageEntry value) {
      this.entries[index + 1] = value;
   }

   private static int decodeInt(int id, long key) {
      // The slot is chosen from id and the low 15 bits of key, and each decoded value is cached as
      // a boxed Integer after its first use.
      int slot = id ^ (int)(key & 32767L) ^ '\u1f4b';
      if (CACHE[slot] == null) {
         CACHE[slot] = (int)(KEYS[slot] ^ key);
      }

      return CACHE[slot];
   }

   /**
    * The unchecked generic cast lets a checked exception thrown during static setup propagate
    * without being declared or wrapped.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         long seed = 6759413646947L;
         long[] keys = new long[2];
         int count = 0;
         String source = "";
         int length = source.length();
         int offset = 0;

         while(true) {
            int from = offset;
            offset += 8;
            byte[] bytes = source.substring(from, offset).getBytes("");
            keys[count++] = (((long)bytes[0] & 255L) << 56 | ((long)bytes[1] & 255L) << 48 | ((long)bytes[2] & 255L) << 40 | ((long)bytes[3] & 255L) << 32 | ((long)bytes[4] & 255L) << 24 | ((long)bytes[5] & 255L) << 16 | ((long)bytes[6] & 255L) << 8 | (long)bytes[7] & 255L) ^ seed;
            if (offset >= length) {
               KEYS = keys;
               CACHE = new Integer[2];
               ENTRY_OFFSET = decodeInt(12881, seed ^ 0x3199fdb1dec22b78L);
               break;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }
}

/*
 * Small associative list keyed by Placeholder identity, storing each key and its CachedResult side
 * by side in one growable array. With the shared enabled flag clear, put appends a key and returns
 * its slot index, indexOf finds a key's slot by a linear scan, and get and set use the slot just
 * after it. The initial capacity and LIMIT come from a constant table decoded in the static
 * initializer.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

class CacheBucket {
   public static final int LIMIT;
   private static final int NOT_FOUND = -1;
   // keys and values alternate: slot i holds a key, slot i + 1 its value
   private Object[] slots;
   /**
    * Count of used slots, kept even because every put adds two.
    */
   private int size;
   private static final long[] encryptedInts;
   private static final Integer[] decryptedInts;

   // decodes the packed constant table
   static {
      try {
         long key = 65322000495039L;
         long[] values = new long[2];
         int index = 0;
         String data = "";
         int length = "".length();
         int offset = 0;
         while (true) {
            int start = offset;
            offset += 8;
            byte[] bytes = data.substring(start, offset).getBytes("");
            values[index++] = ((bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                    | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                    | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL) ^ key;
            if (offset >= length) {
               encryptedInts = values;
               decryptedInts = new Integer[2];
               // LIMIT is decoded only after both tables are assigned, since decryptInt reads
               // them.
               LIMIT = decryptInt(27904, key ^ 0x251d2b5b07ad93cdL);
               break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   CacheBucket(long key) {
      // Initial capacity comes from the constant table; put grows the array when needed.
      this.slots = new Object[decryptInt(18045, 0x53a36fc9c20aeebeL ^ key)];
   }

   public int indexOf(long key, Placeholder placeholder) {
      boolean enabled = ObfuscationFlags.enabled;
      int i = 0;

      while (true) {
         // Scans key slots only, comparing by reference, so an equal but distinct placeholder is
         // not found; with duplicates the first match wins.
         if (i < this.size) {
            if (key >= 0L) {
               if (this.slots[i] == placeholder) {
                  return i;
               }

               i += 2;
            }

            if (!enabled) {
               continue;
            }
         }

         if (key >= 0L) {
            return -1;
         }
      }
   }

   public int put(long key, Placeholder placeholder, int keyPart) {
      long mixedKey = (key << 32 | (long) keyPart << 32 >>> 32) ^ 0x232584802ac9L;
      // Repacks the key: its low 32 bits become the high half and keyPart's low 32 bits the low
      // half before the XOR, then the halves are split back out for ArraySizing.grow.
      int growKeyPart = (int) (mixedKey >>> 32);
      long growKey = mixedKey << 32 >>> 32;
      // The new key goes at the current end; e.g. with size 4 the key lands in slot 4, its value
      // in slot 5, and size becomes 6.
      int index = this.size;
      this.size += 2;
      boolean enabled = ObfuscationFlags.enabled;
      int valueIndex = index + 1;
      int length = this.slots.length;
      if (enabled) {
         return valueIndex;
      }

      if (valueIndex >= length) {
         // Grows when the value slot would fall past the end, asking for at least valueIndex + 1
         // slots and copying the existing pairs over.
         Object[] grown = new Object[ArraySizing.grow(length, valueIndex + 1, growKeyPart, growKey)];
         System.arraycopy(this.slots, 0, grown, 0, length);
         this.slots = grown;
      }

      this.slots[index] = placeholder;
      // The value slot stays null until set is called, so get returns null before that.
      return index;
   }

   @Nullable
   public CachedResult get(int index) {
      return (CachedResult) this.slots[index + 1];
   }

   public void set(int index, CachedResult result) {
      this.slots[index + 1] = result;
   }

   // looks up a constant from the decoded table, caching the result
   private static int decryptInt(int id, long key) {
      int index = id ^ (int) (key & 0x7fffL) ^ 0x4f73;
      if (decryptedInts[index] == null) {
         decryptedInts[index] = (int) (encryptedInts[index] ^ key);
      }
      return decryptedInts[index];
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

/*
 * Collects dispatched events, keeping only those with the highest index seen so far. Each dispatch
 * first passes through updateMax, which raises maxIndex and clears the count when a larger index
 * arrives. store then appends the event's source and value into a ValueHolder array that is reused
 * between rounds. snapshot turns the kept entries into TokenMatch objects tagged with maxIndex.
 * Example, with positive keys: after events at indexes 3, 5, 4 and 5, only the two at index 5
 * remain.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

public class EntryTable implements EventSink {
   /**
    * Holders outlive resets: count drops to 0 but old holders stay in place and are overwritten.
    */
   private ValueHolder[] slots;
   /**
    * Number of entries kept for the current maxIndex.
    */
   private int count = 0;
   /**
    * -1 before the first event, so a first index of 0 or more is accepted.
    */
   private int maxIndex = -1;
   private static final long KEY = 0x1c9143ff3e632397L ^ 0x297c3e632387L;

   public EntryTable(long key) {
      this.slots = new ValueHolder[(int)KEY];
   }

   /**
    * For a positive key, a larger n becomes the new maximum and discards the entries kept so far,
    * while an equal or smaller n changes nothing. For other keys it compares 0 instead of n, so it
    * only takes effect while maxIndex is still -1.
    */
   private void updateMax(int n, long key) {
      boolean debug = DebugFlags.ENABLED;

      try {
         int candidate = debug ? 1 : 0;
         if (key > 0L) {
            if (candidate != 0) {
               this.count = 0;
               return;
            }

            candidate = n;
         }

         if (candidate > this.maxIndex) {
            this.maxIndex = n;
            this.count = 0;
         }
      } catch (MatchException e) {
         throw e;
      }
   }

   @Override
   public void update(int n, long key) {
      this.updateMax(n, key ^ 0x4741e4f19382L);
   }

   @Override
   public void dispatch(int n, short high, StreamSource source, int middle, Object value, short low) {
      // Rebuilds the long that EventSink.post split: high in bits 48 to 63, middle in bits 16 to
      // 47, low in bits 0 to 15.
      long packed = ((long)high << 48 | ((long)middle << 32) >>> 16 | ((long)low << 48) >>> 48);
      long updateKey = packed ^ 0xa8759d4216fL;
      long storeKey = packed ^ 0x4d2919463e82L;
      boolean debug = DebugFlags.ENABLED;

      try {
         EntryTable target;
         EntryTable current = target = this;
         if (!debug) {
            current.updateMax(n, updateKey);
            // Events whose index is below the current maximum are dropped here.
            if (n != this.maxIndex) {
               return;
            }

            target = this;
         }

         target.store(storeKey, source, value);
      } catch (MatchException e) {
         throw e;
      }
   }

   /**
    * Appends at count, growing slots when full and creating a holder only for a slot never used
    * before. A non-positive key still advances count but leaves that slot's old contents in place.
    */
   private void store(long phase_key, StreamSource state_source, Object label_value) {
      long holderKey = phase_key ^ 0x332f585f0f48L;
      long growKey = phase_key ^ 0x67bf78d8fa27L;
      boolean debug = DebugFlags.ENABLED;
      int capacity = this.slots.length;

      try {
         int next = this.count;
         if (!debug) {
            if (next >= capacity) {
               ValueHolder[] fresh = new ValueHolder[ArrayCapacity.growCapacity(capacity, this.count + 1, (int)(growKey >>> 32), (int)(growKey << 32 >>> 32))];
               System.arraycopy(this.slots, 0, fresh, 0, capacity);
               this.slots = fresh;
            }

            next = this.count++;
         }

         ValueHolder tmp = this.slots[next];
         if (phase_key <= 0L) {
            return;
         }

         if (!debug) {
            if (tmp == null) {
               tmp = new ValueHolder(holderKey);
               this.slots[next] = tmp;
            }

            tmp.state = state_source;
         }

         tmp.label = label_value;
      } catch (MatchException e) {
         throw e;
      }
   }

   /**
    * For a positive key, returns one TokenMatch per kept entry in arrival order, each tagged with
    * maxIndex; an empty list when nothing is kept.
    */
   public List<TokenMatch> snapshot(long key) {
      boolean debug = DebugFlags.ENABLED;
      int matchCount = this.count;

      try {
         if (matchCount == 0) {
            return List.of();
         }
      } catch (MatchException e) {
         throw e;
      }

      List<TokenMatch> matches = new ArrayList<>(matchCount);
      int i = 0;

      outer:
      while (i < matchCount) {
         ValueHolder holder = this.slots[i];
         do {
            if (key > 0L) {
               if (debug) {
                  return matches;
               }

               matches.add(new TokenMatch(this.maxIndex, holder.state, holder.label));
               ++i;
            }

            if (!debug) {
               continue outer;
            }
         } while (key < 0L);

         break;
      }

      return matches;
   }

   public int maxIndex() {
      return this.maxIndex;
   }
}

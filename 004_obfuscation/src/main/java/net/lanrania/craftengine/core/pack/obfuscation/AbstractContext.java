/*
 * Memoizes parse results per input position and parser, and hands out reusable scope signals by
 * nesting depth. resolve looks up the ObjectTable for the current markPosition and finds or adds
 * the parser's index there. It then either replays a stored ParseValue by restoring its end
 * position, or runs the token parser and records the outcome. tableFor and scopeAt grow their
 * arrays on demand and fill slots lazily, so objects are reused across calls. scopeAt raises the
 * shared depth counter and popDepth lowers it, so the two must be called in pairs.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

abstract class AbstractContext implements ParseContext {
   /**
    * One table per input position, indexed by markPosition; a slot stays null until tableFor first
    * needs it.
    */
   private ObjectTable[] tables;
   private final EventSink sink;
   private final ObjectStackMap stack;
   /**
    * Scope signals indexed by nesting depth; entries above the current depth are kept for reuse,
    * not cleared.
    */
   private FlagStopSignal[] flags;
   /**
    * Index of the next free slot in flags; raised by scopeAt and lowered by popDepth.
    */
   private int depth = 0;
   private final DelegatingContext delegating;
   public static final Object NONE;
   private static final long[] KEY_SEEDS;
   private static final Integer[] INT_CACHE;

   protected AbstractContext(long key, char low, EventSink sink) {
      // Puts key in the upper 48 bits and low in the bottom 16, e.g. key 1 and low 2 give 0x10002.
      long seed = key << 16 | (long)low << 48 >>> 48;
      long stackKey = seed ^ 0x793a74c1c34dL;
      // Both starting capacities come from seed through decodeInt, so the static block must
      // already have run; both arrays grow later as needed.
      this.tables = new ObjectTable[decodeInt(25292, 0x385549a642e618f0L ^ seed)];
      this.stack = new ObjectStackMap(stackKey);
      this.flags = new FlagStopSignal[decodeInt(3275, 0x6b71ad054e1376f6L ^ seed)];
      this.delegating = new DelegatingContext(this);
      this.sink = sink;
   }

   @Override
   public ObjectStackMap stack() {
      return this.stack;
   }

   @Override
   public EventSink sink() {
      return this.sink;
   }

   @Nullable
   @Override
   public Object resolve(long key, ParserProvider provider) {
      long tableKey = key ^ 0x6a2c193a72d6L;
      long addKey = key ^ 0x2f86565ea582L;
      long indexKey = key ^ 0x4894e919c331L;
      // Splits indexKey into its top 16 bits and its lower 48 bits, the two parts indexOf takes.
      int indexHigh = (int)(indexKey >>> 48);
      long indexLow = (indexKey << 16) >>> 16;
      boolean debug = DebugFlags.ENABLED;
      // The position is read before parsing, so the memo slot is keyed by where the parse starts.
      int position = this.markPosition();
      ObjectTable table = this.tableFor(tableKey, position);
      int index = table.indexOf(provider.getArgumentParser(), (short)indexHigh, indexLow);
      Object parsedValue = null;
      boolean extract = true;
      if (!debug) {
         if (index == -1) {
            // This is the first visit of this parser at this position, so a slot is reserved now
            // and filled once parsing finishes.
            index = table.add(addKey, provider.getArgumentParser());
         } else {
            Object stored = table.getAt(index);
            // A filled slot is replayed without running the parser again.
            if (stored != null || key < 0L) {
               // A slot holding ParseValue.MISSING yields null without reparsing.
               if (stored == ParseValue.MISSING) {
                  return null;
               }

               // Moves input to where the earlier parse ended, so the caller sees the same
               // consumption as a fresh parse would give.
               this.restorePosition(((ParseValue)stored).position);
               return ((ParseValue)stored).value;
            }

            // an empty slot is parsed again; a zero key leaves it unparsed
            extract = key > 0L;
         }
      }

      if (extract) {
         // The token parser reads through this context, so it advances the position that
         // markPosition reports next.
         parsedValue = provider.getTokenParser().extractValue(this);
      }

      ParseValue state;
      if (parsedValue == null) {
         // A null result is stored as ParseValue.empty(), so a later resolve at this position with
         // this parser finds a non-null slot and skips the parser.
         state = ParseValue.empty();
         // A negative key returns without recording the null result.
         if (key < 0L) {
            return parsedValue;
         }

         if (!debug) {
            table.setAt(index, state);
            return parsedValue;
         }
      }

      // The position after parsing is stored so that a replay can jump straight to it.
      int restoredPosition = this.markPosition();
      state = new ParseValue(parsedValue, restoredPosition);
      table.setAt(index, state);
      return parsedValue;
   }

   /**
    * Returns the table for position, growing tables when position is past the end and creating the
    * table on first use. Example: with 16 slots and position 16, the array becomes
    * growCapacity(16, 17, ...) long and keeps the first 16 entries.
    */
   private ObjectTable tableFor(long key, int position) {
      long tableKey = key ^ 0x35b60e680b73L;
      long growKey = key ^ 0x44b2b2deee0dL;
      boolean debug = DebugFlags.ENABLED;
      int capacity = this.tables.length;
      if (debug || position >= capacity) {
         int current = debug ? position : capacity;
         int required = debug ? capacity : position + 1;
         ObjectTable[] grown = new ObjectTable[ArrayCapacity.growCapacity(current, required, (int)(growKey >>> 32), (int)(growKey << 32 >>> 32))];
         System.arraycopy(this.tables, 0, grown, 0, capacity);
         this.tables = grown;
      }

      ObjectTable table = this.tables[position];
      if (!debug && table == null) {
         table = new ObjectTable(tableKey);
         this.tables[position] = table;
      }

      return table;
   }

   @Override
   public ParseScope scopeAt(long key) {
      long growKey = key ^ 0x3ab54eaf8eadL;
      boolean debug = DebugFlags.ENABLED;
      int capacity = this.flags.length;
      int slot = this.depth;
      if (!debug) {
         if (slot >= capacity) {
            // Grows to fit index depth, keeping the existing signals in place.
            FlagStopSignal[] grown = new FlagStopSignal[ArrayCapacity.growCapacity(capacity, this.depth + 1, (int)(growKey >>> 32), (int)(growKey << 32 >>> 32))];
            System.arraycopy(this.flags, 0, grown, 0, capacity);
            this.flags = grown;
         }

         slot = this.depth++;
      }

      FlagStopSignal signal = this.flags[slot];
      if (!debug && signal == null) {
         signal = new FlagStopSignal();
         if (key < 0L) {
            return signal;
         }

         this.flags[slot] = signal;
         return signal;
      }

      // Reset so that state left by an earlier scope at this depth does not carry over.
      signal.reset();
      return signal;
   }

   @Override
   public void popDepth() {
      --this.depth;
   }

   @Override
   public ParseContext delegate() {
      return this.delegating;
   }

   /**
    * Picks a cache slot from id, the low 15 bits of key and a constant, computes KEY_SEEDS[slot]
    * XOR key on the first call and returns the cached Integer after that; the slot must fall
    * inside the two-entry INT_CACHE.
    */
   private static int decodeInt(int id, long key) {
      int slot = id ^ (int)(key & 0x7fffL) ^ 0x55a3;
      if (AbstractContext.INT_CACHE[slot] == null) {
         AbstractContext.INT_CACHE[slot] = (int)(AbstractContext.KEY_SEEDS[slot] ^ key);
      }

      return AbstractContext.INT_CACHE[slot];
   }

   /**
    * Rethrows any Throwable without checks: the cast to T is erased, so checked exceptions pass
    * without a throws clause.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Builds KEY_SEEDS by reading encoded 8 characters at a time, packing each chunk's bytes
      // into a long and XORing it with seedKey; the other statics are set only once the last chunk
      // is read.
      try {
         long seedKey = 41525730117201L;
         long[] seeds = new long[2];
         int seedIndex = 0;
         String encoded = "";
         int length = "".length();
         int offset = 0;

         while (true) {
            int start = offset;
            offset += 8;
            String chunk = encoded.substring(start, offset);
            byte[] bytes = chunk.getBytes("");
            // bytes[0] lands in the top 8 bits and bytes[7] in the bottom 8.
            seeds[seedIndex++] = (((bytes[0] & 255L) << 56) | ((bytes[1] & 255L) << 48) | ((bytes[2] & 255L) << 40) | ((bytes[3] & 255L) << 32) | ((bytes[4] & 255L) << 24) | ((bytes[5] & 255L) << 16) | ((bytes[6] & 255L) << 8) | (bytes[7] & 255L)) ^ seedKey;
            if (offset >= length) {
               KEY_SEEDS = seeds;
               INT_CACHE = new Integer[2];
               NONE = new EncodedLabel();
               break;
            }
         }
      } catch (Throwable thrown) {
         // Any failure is rethrown, so class initialization fails instead of leaving the statics
         // unset.
         throw sneakyThrow(thrown);
      }
   }
}

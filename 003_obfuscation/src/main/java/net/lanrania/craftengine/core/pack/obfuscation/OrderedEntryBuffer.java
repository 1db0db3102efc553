/*
 * Buffers the values reported through the EventSink callbacks, keeps only those tied to the
 * highest capture slot seen so far, and hands them out as SourcedEntry objects. skip and emit both
 * go through applyMark, which can raise highestIndex and clear the buffer. emit then stores a
 * value only when its slot equals highestIndex. Entries sit in a growable array of reusable
 * ConstantsHolder objects, so clearing only resets size.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects entries emitted for the highest index marked so far. Marking a higher
 * index discards the entries collected before it.
 */
public class OrderedEntryBuffer implements EventSink {

    // (int) key is the initial capacity of the entry array
    private static final long key = 0x10120fc70cf26fcbL ^ 0x2f5f0cf26fdbL;

    private ConstantsHolder[] entries = new ConstantsHolder[(int)key];
    /**
     * Number of live entries; slots at or beyond it may still hold old holders, which storeEntry
     * reuses.
     */
    private int size;
    /**
     * Starts at -1 so that the first non-negative index always raises it.
     */
    private int highestIndex = -1;

    /**
     * The key argument is ignored.
     */
    public OrderedEntryBuffer(long key) {
    }

    /**
     * With a non-negative key and the flag unset, an index above highestIndex becomes the new
     * highest and empties the buffer, while an equal or lower index changes nothing; marks of 2, 5
     * and then 3 leave highestIndex at 5.
     */
    private void applyMark(long key, int index) {
        int value = ObfuscationFlags.enabled ? 1 : 0;
        if (key >= 0L) {
            if (value != 0) {
                this.size = 0;
                return;
            }
            value = index;
        }

        if (value <= this.highestIndex) {
            return;
        }

        this.highestIndex = index;
        this.size = 0;
    }

    @Override
    public void skip(long offset, int line) {
        long key = offset ^ 0x2c0b95216040L;
        this.applyMark(key, line);
    }

    @Override
    public void emit(int captureSlot, int lineNumber, TokenStreamSource stream, char keyType, int valueLength, Object value) {
        // Packs lineNumber into the high 32 bits, keyType into bits 16 to 31 and the low 16 bits
        // of valueLength into bits 0 to 15, and both derived values below come from this pack.
        long packed = (long) lineNumber << 32 | (long) keyType << 48 >>> 32 | (long) valueLength << 48 >>> 48;

        long key = packed ^ 0x3a4c646ec350L;
        long emitKey = packed ^ 0x7b173f3192fdL;

        if (!ObfuscationFlags.enabled) {
            this.applyMark(key, captureSlot);
            // A value for a slot below the current highest is dropped, because marking can never
            // lower highestIndex.
            if (captureSlot != this.highestIndex) {
                return;
            }
        }

        this.storeEntry(emitKey, stream, value);
    }

    private void storeEntry(long key, TokenStreamSource sharedState, Object token) {
        long packed = key ^ 0x6ab4c811a57aL;
        // The high and low 32-bit halves of the derived value become the last two arguments of
        // CapacityMath.computeCapacity.
        int takeCount = (int)(packed >>> 32);
        long dropCount = packed << 32 >>> 32;
        long stateKey = key ^ 0x53d6d15bbe34L;
        boolean enabled = ObfuscationFlags.enabled;

        int capacity = this.size;
        int oldCapacity = this.entries.length;
        if (!enabled) {
            // When the array is full it grows to hold at least size + 1 slots, and the old entries
            // are copied across before the next slot is claimed.
            if (capacity >= oldCapacity) {
                ConstantsHolder[] grown = new ConstantsHolder[CapacityMath.computeCapacity(oldCapacity, this.size + 1, takeCount, dropCount)];
                System.arraycopy(this.entries, 0, grown, 0, oldCapacity);
                this.entries = grown;
            }

            capacity = this.size++;
        }

        ConstantsHolder holder = this.entries[capacity];
        if (key <= 0L) {
            return;
        }

        if (!enabled) {
            // Each slot gets its holder once and is overwritten on later rounds, so refilling a
            // cleared buffer allocates no new holders.
            if (holder == null) {
                holder = new ConstantsHolder(stateKey);
                this.entries[capacity] = holder;
            }

            holder.sharedState = sharedState;
        }

        holder.self = token;
    }

    /**
     * Returns an immutable empty list when nothing is buffered; otherwise it returns a new
     * ArrayList with one SourcedEntry per buffered value in emit order, each tagged with the
     * current highestIndex.
     */
    public List collectEntries(long line) {
        boolean enabled = ObfuscationFlags.enabled;
        int count = this.size;
        if (count == 0) {
            return List.of();
        }

        List target = new ArrayList(count);

        int i = 0;
        while (i < count) {
            ConstantsHolder holder = this.entries[i];
            if (line >= 0L) {
                if (enabled) {
                    return target;
                }

                target.add(new SourcedEntry(this.highestIndex, holder.sharedState, holder.self));
                i++;
            }
        }

        return target;
    }

    public int getHighestIndex() {
        return this.highestIndex;
    }
}

/*
 * Buffers entries for a single cursor position. recordEntry and addEntry unpack their key
 * arguments and call updateCursor, which moves lastIndex forward and empties the buffer when a
 * larger cursor arrives. addEntry then stores the entry through storeEntry only when its cursor
 * equals the current lastIndex, so entries for older cursors are dropped. Slots are reused after
 * each reset, and the backing array grows when needed. snapshot copies the live entries out as
 * EntryView objects tagged with lastIndex.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

public class EntryBuffer implements EntryStore {

    private ContextHolder[] slots;
    private int size;
    /**
     * Starts at -1, so a first cursor of zero or more counts as new.
     */
    private int lastIndex;
    private static final long SIZE_KEY = 0x192a43ae5b1b646eL ^ 0x389f5b1b647eL;

    public EntryBuffer(long seed) {
        this.slots = new ContextHolder[(int) SIZE_KEY];
        this.lastIndex = -1;
    }

    /**
     * With flags enabled, a cursor not above lastIndex changes nothing, while a larger one becomes
     * lastIndex and drops size to zero. For example, with lastIndex 3, index 5 clears the buffer
     * and index 2 is ignored. Holders stay in slots after a reset.
     */
    private void updateCursor(int index, int keyHigh, int keyMid, int keyLow) {
        long mixed = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48);
        try {
            if (!Flags.disabled) {
                if (index <= this.lastIndex) {
                    return;
                }
                this.lastIndex = index;
            }
        } catch (MatchException ex) {
            throw ex;
        }
        this.size = 0;
    }

    @Override
    public void recordEntry(int keyHigh, char keyMid, int cursor, short keyLow) {
        long mixed = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x4a7740e685eL;
        int checkA = (int) (mixed >>> 32);
        int checkB = (int) (mixed << 32 >>> 48);
        int checkC = (int) (mixed << 48 >>> 48);
        updateCursor(cursor, checkA, checkB, checkC);
    }

    @Override
    public void addEntry(long key, int cursor, StreamSource state, Object data) {
        long mixed = key ^ 0x78828235ef80L;
        int checkA = (int) (mixed >>> 32);
        int checkB = (int) (mixed << 32 >>> 48);
        int checkC = (int) (mixed << 48 >>> 48);
        long other = key ^ 0x2086d466e55bL;
        int checkD = (int) (other >>> 32);
        long checkE = other << 32 >>> 32;
        try {
            if (!Flags.disabled) {
                updateCursor(cursor, checkA, checkB, checkC);
                // After updateCursor, lastIndex is the larger of its old value and cursor, so this
                // check rejects only stale cursors.
                if (cursor != this.lastIndex) {
                    return;
                }
            }
            storeEntry(state, checkD, data, checkE);
        } catch (MatchException ex) {
            throw ex;
        }
    }

    private void storeEntry(StreamSource state, int fileId, Object data, long key) {
        long mixed = ((long) fileId << 32 | key << 32 >>> 32);
        long id = mixed ^ 0x5579d49576abL;
        long offset = mixed ^ 0x3c9a254e13e4L;
        boolean disabled = Flags.disabled;
        int length = this.slots.length;
        int index;
        try {
            // size is read before growth, so index names the slot this entry takes.
            index = this.size;
            if (!disabled) {
                if (index >= length) {
                    // The old holders are copied into the larger array, so they remain available
                    // for reuse.
                    ContextHolder[] newArray = new ContextHolder[CapacityUtils.growCapacity(length, this.size + 1, offset)];
                    System.arraycopy(this.slots, 0, newArray, 0, length);
                    this.slots = newArray;
                }
                this.size = (index = this.size) + 1;
            }
        } catch (MatchException ex) {
            throw ex;
        }
        ContextHolder holder = this.slots[index];
        try {
            // A negative fileId returns after size was already raised, so the slot is counted but
            // its holder is left untouched.
            if (fileId < 0) {
                return;
            }
            if (!disabled) {
                // Holders are created on first use and kept after resets, so later entries
                // overwrite state and defaultValue in place.
                if (holder == null) {
                    holder = new ContextHolder(id);
                    this.slots[index] = holder;
                }
                holder.state = state;
            }
        } catch (MatchException ex) {
            throw ex;
        }
        holder.defaultValue = data;
    }

    public List<EntryView> snapshot(byte keyHigh, long keyLow) {
        long mixed = ((long) keyHigh << 56 | keyLow << 8 >>> 8);
        boolean disabled = Flags.disabled;
        int size = this.size;
        try {
            // An empty buffer yields an immutable empty list rather than a new ArrayList.
            if (size == 0) {
                return List.of();
            }
        } catch (MatchException ex) {
            throw ex;
        }
        ArrayList<EntryView> result = new ArrayList<>(size);
        int i = 0;
        outer:
        while (i < size) {
            ContextHolder holder = this.slots[i];
            do {
                try {
                    if (keyHigh >= 0) {
                        if (disabled) {
                            return result;
                        }
                        // Every view carries the same lastIndex, because the buffer only holds
                        // entries for the current cursor.
                        result.add(new EntryView(this.lastIndex, holder.state, holder.defaultValue));
                        i++;
                    }
                    if (!disabled) {
                        continue outer;
                    }
                } catch (MatchException ex) {
                    throw ex;
                }
            } while (keyLow < 0L);
            break;
        }
        return result;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }
}

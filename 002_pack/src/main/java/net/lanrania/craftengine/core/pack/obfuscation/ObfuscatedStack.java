/*
 * Keeps path/value pairs in one flat Object array, two slots per pair, grouped into nested frames.
 * Each frame's base pair holds SENTINEL and the index of the enclosing frame's base; top marks the
 * last pair's path slot and bottom marks the current base. Lookups compare by identity from top
 * down to bottom, so they see only the current frame and newer pairs hide older ones. pushMark
 * opens a frame, popFrame drops it, swapEntries merges it into its parent, compact opens a frame
 * with the same paths but no values, and pop clears the current values. Each public method XORs
 * its key, sometimes built from smaller parts, with its own constant before passing it to grow,
 * indexOf or verify, whose sign tests decide between normal work, AssertionError, early return or
 * an endless loop.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stack of path/value pairs split into frames. Each frame starts with {@link #SENTINEL}
 * followed by the index of the previous frame base.
 */
final class ObfuscatedStack {
    private static final int NOT_FOUND = -1;
    /**
     * Marker stored in the path slot of every frame base and recognised only by identity, so no
     * stored path or value may be this object.
     */
    private static final Object SENTINEL;
    private static final int keySeed;

    /**
     * Flat pair storage: even index holds a path or SENTINEL, the following odd index holds its
     * value or, at a frame base, the boxed index of the enclosing base; slots 0 and 1 are the root
     * frame's base.
     */
    private Object[] entries;
    /**
     * Path-slot index of the newest pair; equal to bottom when the current frame holds no pairs.
     */
    private int top;
    /**
     * Path-slot index of the current frame's SENTINEL; 0 means only the root frame is open.
     */
    private int bottom;
    int count;
    /**
     * Set once from the class's desired assertion status; every AssertionError check below is
     * skipped when this is true, so they run only with assertions switched on.
     */
    static final boolean assertionsDisabled;
    /**
     * Filled by the static initializer and read by decryptString, which caches its output per slot
     * in decryptedStrings.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Five numbers unpacked in the static initializer; decryptConstant turns a slot into an int
     * and caches it in decryptedConstants.
     */
    private static final long[] encryptedConstants;
    private static final Integer[] decryptedConstants;

    static {
        try {
            // Room for three strings; the loop below writes one slot per chunk it unpacks.
            String[] strings = new String[3];
            int stringCount = 0;
            String packedStrings = "";
            int packedLength = ""
                    .length();
            // Length of the first chunk; each later chunk's length is read from the char just
            // after the previous chunk, which the offset++ at the loop head then skips, so a first
            // chunk covering offsets 0 to 18 puts the next length at 19 and the next chunk at 20.
            char chunkLength = '\u0013';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packedStrings.substring(offset, offset + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven fixed values by the char's position in its
                    // chunk, and each char is XORed with the mask for its position.
                    switch (index % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 94;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 60;
                            break;
                        case 4:
                            mask = 39;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ mask);
                    index++;
                } while (index < chars.length);
                // Interned so that repeated uses of the same unpacked text share one String
                // instance.
                strings[stringCount++] = new String(chars).intern();
                // Advances past the chunk; the loop stops once no char remains to give a next
                // length.
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packedStrings.charAt(offset);
                    continue;
                }
                break;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[3];

            // XORed into every unpacked number and also used to derive the key for the keySeed
            // lookup below.
            long longKey = 115384885944325L;
            long[] longs = new long[5];
            int longCount = 0;
            String packedLongs = "";
            int packedLongsLength = ""
                    .length();
            int position = 0;
            boolean lastPart = false;
            // Consumes its input 8 chars at a time; when the first input runs out it switches once
            // to a second input (lastPart) and stops when that one is also used up.
            while (true) {
                int start = position;
                position += 8;
                byte[] bytes = packedLongs.substring(start, position).getBytes("");
                int slot = longCount;
                longCount++;
                // Assembles the eight bytes big-endian: bytes[0] becomes the top 8 bits and
                // bytes[7] the lowest 8 bits.
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                        | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                longs[slot] = packed ^ longKey;
                if (position >= packedLongsLength) {
                    if (lastPart) {
                        break;
                    }
                    packedLongs = "";
                    packedLongsLength = "".length();
                    position = 0;
                    lastPart = true;
                }
            }
            encryptedConstants = longs;
            decryptedConstants = new Integer[5];
            keySeed = decryptConstant(12525, longKey ^ 0x1546c38885fbe33aL);
            // desiredAssertionStatus reports whether assertions are on for this class, so the
            // field is true when they are off.
            assertionsDisabled = !ObfuscatedStack.class.desiredAssertionStatus();
            // Created last, after both tables are ready; its identity, not its content, is what
            // marks frame bases.
            SENTINEL = new ConstantLabel();
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // instead of leaving fields unset.
            throw rethrow(thrown);
        }
    }

    /**
     * Initial capacity comes from the constant table, and the slot is chosen by the key's low 15
     * bits, so the key decides which stored number sizes the array.
     */
    public ObfuscatedStack(long key) {
        this.entries = new Object[decryptConstant(9008, 0xf6dc731ae518f3aL ^ key)];
        this.top = 0;
        this.bottom = 0;
        // Root frame base at slot 0; its link slot is null rather than an index, which is why the
        // root frame is never unlinked by popFrame or read as a parent by swapEntries.
        this.entries[0] = SENTINEL;
        this.entries[1] = null;
    }

    /**
     * Returns the value-slot index of path in the current frame, or -1. Pairs are compared by
     * identity from top down to, but not including, the base sentinel. Example: bottom 0, paths at
     * 2 and 4, searching the one at 2: index 4 misses, index 2 matches, result 3.
     */
    private int indexOf(long key, TargetPath path) {
        boolean enabled = ObfuscationFlags.enabled;
        int index = this.top;
        while (index > this.bottom) {
            Object candidate = this.entries[index];
            // With the shared flag set, a positive key yields the fixed slot 1 or 0, depending on
            // assertion status, instead of a search result; the break below limits this branch to
            // one pass.
            if (enabled) {
                if (key > 0L) {
                    return assertionsDisabled ? 1 : 0;
                }
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
            } else if (!assertionsDisabled && key > 0L) {
                if (!(candidate instanceof TargetPath)) {
                    throw new AssertionError();
                }
            }

            if (candidate == path) {
                return index + 1;
            }

            // Steps back one whole pair, from one path slot to the previous one.
            index -= 2;
            if (enabled) {
                break;
            }
        }

        return -1;
    }

    /**
     * Like indexOf but succeeds on the first pair from the top whose path is any element of paths,
     * so the newest matching pair wins regardless of the array's order.
     */
    public int indexOfAny(long key, TargetPath[] paths) {
        boolean enabled = ObfuscationFlags.enabled;
        int index = this.top;
        // An empty current frame skips the loop and returns -1 whatever the key is; the key checks
        // below run only when there is at least one pair.
        while (index > this.bottom) {
            Object entry = this.entries[index];
            if (enabled) {
                return assertionsDisabled ? 1 : 0;
            }

            if (!assertionsDisabled && !(entry instanceof TargetPath)) {
                throw new AssertionError();
            }

            int length = paths.length;
            if (key <= 0L) {
                // a wrong key never finishes the search
                while (true) {
                }
            }

            // An empty paths array matches nothing, so the scan runs to the frame base and returns
            // -1.
            for (int i = 0; i < length; i++) {
                if (paths[i] == entry) {
                    return index + 1;
                }
            }

            index -= 2;
        }

        return -1;
    }

    /**
     * Makes room for extra more pairs after top. The last slot they need is top + 1 + 2 * extra,
     * and the array must be longer than that index. Example: length 8, top 6, extra 1 gives
     * required 9, so CapacityUtils.growCapacity is asked for at least 10 slots.
     */
    private void grow(long key, int extra) {
        long growKey = key ^ 0x72949bb1b0e8L;
        long verifyKey = key ^ 0x509c98ea896cL;
        boolean enabled = ObfuscationFlags.enabled;
        int length = this.entries.length;
        int required = this.top + 1 + extra * 2;
        // With the shared flag set, nothing is resized, so a later write past the end of the array
        // would fail.
        if (enabled) {
            if (required == 0) {
                throw new AssertionError();
            }
            return;
        }

        if (required >= length) {
            Object[] grown = new Object[CapacityUtils.growCapacity(length, required + 1, growKey)];
            // Copies every old slot, so frame links and pairs keep their indexes across the
            // resize.
            System.arraycopy(this.entries, 0, grown, 0, length);
            this.entries = grown;
        }

        if (!assertionsDisabled && (key <= 0L || !this.verify(verifyKey))) {
            throw new AssertionError();
        }
    }

    /**
     * Writes a new base pair just after top, stores the old bottom beside it as the link, and
     * makes that pair the current frame. Example: bottom 0, top 4 gives SENTINEL at 6, entries[7]
     * = 0, bottom = top = 6. It does no bounds check, so callers must grow first.
     */
    private void pushFrame() {
        this.top += 2;
        this.entries[this.top] = SENTINEL;
        this.entries[this.top + 1] = this.bottom;
        this.bottom = this.top;
    }

    public void pushMark(long key) {
        long growKey = key ^ 0x449c9959a69eL;
        long verifyKey = key ^ 0x140001b32ff2L;
        boolean enabled = ObfuscationFlags.enabled;
        // Must precede pushFrame, which writes two slots past top without checking the array
        // length.
        this.grow(growKey, 1);
        this.pushFrame();
        if (!assertionsDisabled && (enabled || !this.verify(verifyKey))) {
            throw new AssertionError();
        }
    }

    /**
     * Reads the enclosing frame's base index kept in the link slot beside a SENTINEL; the slot is
     * unboxed, so it must hold an Integer.
     */
    private int readFrameBase(int index) {
        return (Integer) this.entries[index + 1];
    }

    /**
     * Drops the current frame by moving top to the pair just below its SENTINEL and bottom to the
     * stored link; the dropped slots are not cleared. Example: bottom 6, entries[7] = 0 gives top
     * 4, bottom 0.
     */
    public void popFrame(long key) {
        long verifyKey = key ^ 0x7066fcc36cd4L;
        boolean enabled = ObfuscationFlags.enabled;
        if (enabled) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }

        if (!assertionsDisabled) {
            // With assertions on, a negative key leaves the stack unchanged: it returns at once
            // inside a nested frame and only verifies at the root.
            if (key < 0L) {
                if (this.bottom != 0) {
                    return;
                }
                if (!this.verify(verifyKey)) {
                    throw new AssertionError();
                }
                return;
            }

            // the root frame cannot be popped
            if (this.bottom == 0) {
                throw new AssertionError();
            }
        }

        // top must be taken from the old bottom before bottom is replaced by the link it points
        // to.
        this.top = this.bottom - 2;
        this.bottom = this.readFrameBase(this.bottom);
        if (!assertionsDisabled && (key <= 0L || !this.verify(verifyKey))) {
            throw new AssertionError();
        }
    }

    public void compact(int keyHigh, int keyMiddle, short keyLow) {
        // Builds the key from keyHigh in the upper 32 bits, keyMiddle's low 16 bits in bits 16 to
        // 31 and keyLow's low 16 bits at the bottom; keyHigh 1, keyMiddle 2, keyLow 3 give
        // 0x0000000100020003.
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        long growKey = key ^ 0x3a310bc471afL;
        long verifyKey = key ^ 0x6aad932ef8c3L;
        int oldBottom = this.bottom;
        // Number of pairs in the current frame; together with its new SENTINEL, the new frame
        // needs frameSize + 1 pairs of room, which grow reserves before pushFrame writes anything.
        int frameSize = (this.top - this.bottom) / 2;
        this.grow(growKey, frameSize + 1);
        boolean enabled = ObfuscationFlags.enabled;
        this.pushFrame();
        // First source pair sits just after the old frame's SENTINEL; the target starts at the new
        // SENTINEL and advances before each write. Example: bottom 0, top 4 gives frameSize 2, new
        // base at 6, copies to 8 and 10, and top ends at 10.
        int sourceIndex = oldBottom + 2;
        int targetIndex = this.top;
        int copied = 0;

        // copies the paths of the previous frame into the new frame, without their values
        while (true) {
            boolean done;
            if (copied < frameSize) {
                targetIndex += 2;
                done = false;
            } else {
                done = true;
            }

            while (true) {
                if (!done) {
                    Object path = this.entries[sourceIndex];
                    // Pairs are copied only with a positive keyMiddle and the flag unset; a
                    // positive keyLow returns on the first pair, leaving top on the new SENTINEL.
                    if (keyMiddle > 0 && !enabled) {
                        if (keyLow > 0) {
                            if (!assertionsDisabled && !this.verify(verifyKey)) {
                                throw new AssertionError();
                            }
                            return;
                        }

                        boolean store = assertionsDisabled;
                        if (!store && keyHigh >= 0) {
                            if (path == null) {
                                throw new AssertionError();
                            }
                            store = true;
                        }

                        if (store) {
                            this.entries[targetIndex] = path;
                            // Values are left null, so lookups now find each path in the new frame
                            // and return null, hiding the older values, until put stores new ones.
                            this.entries[targetIndex + 1] = null;
                            sourceIndex += 2;
                        }

                        copied++;
                    }

                    if (enabled) {
                        done = true;
                        continue;
                    }
                    break;
                }

                // Marks the last copied path as top; with an empty old frame top stays on the new
                // SENTINEL.
                this.top = targetIndex;
                if (keyHigh <= 0) {
                    done = false;
                    continue;
                }

                if (!assertionsDisabled && (keyLow >= 0 || enabled || !this.verify(verifyKey))) {
                    throw new AssertionError();
                }
                return;
            }
        }
    }

    /**
     * Clears the value slot of every pair in the current frame but keeps the paths, top and
     * bottom; a non-positive key or the set flag skips the clearing.
     */
    public void pop(long key) {
        long verifyKey = key ^ 0x1e604ed906caL;
        boolean enabled = ObfuscationFlags.enabled;
        int index = this.top;
        if (key > 0L && !enabled) {
            while (index > this.bottom) {
                if (!assertionsDisabled && !(this.entries[index] instanceof TargetPath)) {
                    throw new AssertionError();
                }

                this.entries[index + 1] = null;
                index -= 2;
            }
        }

        if (enabled) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }

        if (!assertionsDisabled && !this.verify(verifyKey)) {
            throw new AssertionError();
        }
    }

    public void swapEntries(short keyHigh, short keyMiddle, int keyLow) {
        // Builds the key from keyHigh in bits 48 to 63, keyMiddle in bits 32 to 47 and keyLow's 32
        // bits unsigned at the bottom, then XORs it with a constant.
        long key = ((long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x2ebdf446cbdL;
        boolean enabled = ObfuscationFlags.enabled;
        // The link beside the current SENTINEL gives the parent's base; the root's link is null,
        // so this expects a nested frame to be open.
        int parentBottom = this.readFrameBase(this.bottom);
        int targetIndex = parentBottom;
        int sourceIndex = this.bottom;

        // merges the current frame into the previous one
        while (true) {
            boolean done;
            if (sourceIndex < this.top) {
                targetIndex += 2;
                sourceIndex += 2;
                done = false;
            } else {
                done = true;
            }

            while (true) {
                if (!done) {
                    Object path = this.entries[sourceIndex];
                    // A non-positive keyMiddle or the set flag ends the call at the first pair
                    // without merging; the frame is then still open.
                    if (keyMiddle <= 0 || enabled) {
                        if (!assertionsDisabled && (enabled || !this.verify(key))) {
                            throw new AssertionError();
                        }
                        return;
                    }

                    if (!assertionsDisabled && !(path instanceof TargetPath)) {
                        throw new AssertionError();
                    }

                    Object value = this.entries[sourceIndex + 1];
                    if (this.entries[targetIndex] == path) {
                        // A null value in the merged frame keeps the parent's value for the same
                        // path instead of erasing it.
                        if (value != null) {
                            this.entries[targetIndex + 1] = value;
                        }
                    } else {
                        this.entries[targetIndex] = path;
                        this.entries[targetIndex + 1] = value;
                    }
                    break;
                }

                // The merged frame ends at the last written pair, so top = parentBottom + 2 ×
                // (pairs merged), and bottom returns to the parent's base.
                this.top = targetIndex;
                this.bottom = parentBottom;
                if (keyLow < 0) {
                    done = false;
                    continue;
                }

                if (!assertionsDisabled && (enabled || !this.verify(key))) {
                    throw new AssertionError();
                }
                return;
            }
        }
    }

    /**
     * Overwrites the value when path is already in the current frame, otherwise grows by one pair
     * and appends it. Pairs in outer frames are not searched, so the same path in an outer frame
     * gets a new, hiding pair here rather than being changed.
     */
    public void put(long key, @Nullable TargetPath path, @Nullable Object value) {
        long growKey = key ^ 0x2c61b6601d49L;
        long indexKey = key ^ 0x3526a9662661L;
        long verifyKey = key ^ 0x7cfd2e8a9425L;
        boolean enabled = ObfuscationFlags.enabled;
        int index = this.indexOf(indexKey, path);
        boolean valid;
        if (enabled) {
            // With the flag set, no search result is used: the value goes into the top pair's
            // value slot.
            this.entries[this.top + 1] = value;
            valid = assertionsDisabled;
        } else if (index == -1) {
            this.grow(growKey, 1);
            this.top += 2;
            this.entries[this.top] = path;
            this.entries[this.top + 1] = value;
            valid = assertionsDisabled;
        } else {
            this.entries[index] = value;
            valid = key > 0L && assertionsDisabled;
        }

        if (key >= 0L && !enabled) {
            if (valid) {
                return;
            }
            valid = this.verify(verifyKey);
        }

        // This throw is not guarded by assertion status: a negative key that overwrites an
        // existing pair, or a failed verify, ends in AssertionError even with assertions off.
        if (!valid) {
            throw new AssertionError();
        }
    }

    @Nullable
    public Object getOrNull(long key, TargetPath path) {
        // Returns null both when path is absent and when its stored value is null, so callers
        // cannot tell the two apart.
        int index = this.indexOf(key ^ 0x7ced31fd1f6eL, path);
        return index != -1 ? this.entries[index] : null;
    }

    public Object getOrThrow(long key, TargetPath path) {
        int index = this.indexOf(key ^ 0x15c087e5b051L, path);
        if (index == -1) {
            String name = String.valueOf(path);
            // The message is a fixed text from the string table, chosen through the key, followed
            // by String.valueOf(path), so a null path prints as "null".
            throw new IllegalArgumentException(decryptString(1433512590 + 16630, -1433512590 - -4259, (int) key) + name);
        }
        return this.entries[index];
    }

    public Object getOrDefault(int keyHigh, byte keyMiddle, TargetPath path, Object defaultValue, int keyLow) {
        // Key parts: keyHigh in the upper 32 bits, keyMiddle's 8 bits in bits 24 to 31, keyLow's
        // low 24 bits at the bottom; keyHigh 1, keyMiddle 2, keyLow 3 give 0x0000000102000003
        // before the XOR. The default is returned only when path is absent, not when its value is
        // null.
        int index = this.indexOf(((long) keyHigh << 32 | (long) keyMiddle << 56 >>> 32 | (long) keyLow << 40 >>> 40) ^ 0x568140481cb2L, path);
        return index != -1 ? this.entries[index] : defaultValue;
    }

    @SafeVarargs
    @Nullable
    public final Object getAny(long key, char keyLow, TargetPath... paths) {
        // The key is shifted up 16 bits and keyLow fills the freed low 16 bits before the XOR; the
        // result is the value of the newest pair matching any given path, or null.
        int index = this.indexOfAny((key << 16 | (long) keyLow << 48 >>> 48) ^ 0x6c6cc2aaedf2L, paths);
        return index != -1 ? this.entries[index] : null;
    }

    public final Object requireAny(TargetPath[] paths, long key) {
        int index = this.indexOfAny(key ^ 0x52d8a0d55ed1L, paths);
        if (index == -1) {
            String names = Arrays.toString(paths);
            // Names every searched path through Arrays.toString after a fixed text from the string
            // table.
            throw new IllegalArgumentException(decryptString(834784830 + (char) -30876, 834784830 + (char) -20113, (int) key) + names);
        }
        return this.entries[index];
    }

    @Override
    public String toString() {
        // Fixed key, so the separator characters read from the constant table are the same on
        // every call.
        long key = 40856584013800L;
        boolean enabled = ObfuscationFlags.enabled;
        StringBuilder builder = new StringBuilder();
        boolean firstInFrame = true;
        // Walks every frame from slot 0 to top, not just the current one; each SENTINEL prints one
        // separator char and restarts firstInFrame, so the between-pairs char appears only inside
        // a frame.
        for (int index = 0; index <= this.top; index += 2) {
            Object path = this.entries[index];
            Object value = this.entries[index + 1];
            // With the flag set only the first pair, the root base and its null link, is printed.
            if (enabled) {
                builder.append(path).append((char) decryptConstant(31388, 0x7b166cdbfab7cea7L ^ key)).append(value);
                break;
            }

            if (path == SENTINEL) {
                builder.append((char) decryptConstant(31832, 0x480aafa006e2c861L ^ key));
                firstInFrame = true;
                continue;
            }

            if (!firstInFrame) {
                builder.append((char) decryptConstant(25775, 0x325fc4a61f285097L ^ key));
            }

            firstInFrame = false;
            builder.append(path).append((char) decryptConstant(31388, 0x7b166cdbfab7cea7L ^ key)).append(value);
        }

        return builder.toString();
    }

    /**
     * Collects only the current frame's pairs into a new HashMap; outer frames are left out.
     * Scanning from the top down, a path present twice would end up with the lower pair's value,
     * since HashMap.put replaces earlier values.
     */
    public Map<TargetPath, Object> toMap(long key) {
        boolean enabled = ObfuscationFlags.enabled;
        HashMap<TargetPath, Object> map = new HashMap<>();
        int index = this.top;
        while (index > this.bottom) {
            Object path = this.entries[index];
            Object value = this.entries[index + 1];
            // A negative key skips every put, so the map comes back empty.
            if (key >= 0L) {
                if (enabled) {
                    return map;
                }
                map.put((TargetPath) path, value);
            }

            index -= 2;
            if (enabled) {
                // a wrong key never returns
                while (true) {
                    index -= 2;
                }
            }
        }

        return map;
    }

    public boolean contains(int keyHigh, char keyMiddle, char keyLow) {
        // Key layout as in compact: keyHigh upper 32 bits, keyMiddle in bits 16 to 31, keyLow in
        // the low 16 bits.
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        boolean enabled = ObfuscationFlags.enabled;
        // Steps down one slot at a time, checking value slots as well as path slots, and returns
        // false on the first SENTINEL above slot 0. So it is true only while the root frame is the
        // one open: with top 4, slots 4 to 1 hold no SENTINEL, slot 0 is checked, result true.
        int index = this.top;
        while (index > 0) {
            Object entry = this.entries[index];
            // With keyMiddle zero or the flag set it answers from the top slot alone: true when
            // that slot is a SENTINEL, otherwise an IllegalStateException whose text comes from
            // the string table.
            if (keyMiddle <= '\0' || enabled) {
                if (entry != SENTINEL) {
                    throw new IllegalStateException(decryptString(-1710332430 - 14979, -1710332430 - 16134, (int) key));
                }
                return true;
            }

            if (entry == SENTINEL) {
                return false;
            }

            index--;
        }

        // Reached when top is 0 or the scan found no nested base; slot 0 must still hold the root
        // SENTINEL.
        if (this.entries[0] != SENTINEL) {
            throw new IllegalStateException(decryptString(-1710332430 - 14979, -1710332430 - 16134, (int) key));
        }
        return true;
    }

    /**
     * Checks the layout and returns false on a broken one; callers turn false into AssertionError.
     * The slot scan visits path slots only, and the chain walk follows links from bottom until it
     * reaches 0 without testing slot 0 itself. Example: bottom 6, entries[7] = 2, entries[3] = 0:
     * slots 6 and 2 must hold SENTINEL, then 0 ends the walk.
     */
    private boolean verify(long key) {
        boolean enabled = ObfuscationFlags.enabled;
        if (enabled) {
            return true;
        }

        if (!assertionsDisabled) {
            if (key < 0L) {
                if (this.bottom == 0 && this.top < this.bottom) {
                    throw new AssertionError();
                }
            } else if (this.bottom < 0 || this.top < this.bottom) {
                throw new AssertionError();
            }
        }

        // every stored path must be a sentinel or a target path
        int index = 0;
        while (index <= this.top) {
            Object path = this.entries[index];
            if (key <= 0L) {
                // a wrong key never finishes the check
                while (true) {
                }
            }

            if (path != SENTINEL && !(path instanceof TargetPath)) {
                return false;
            }

            index += 2;
        }

        // every frame base along the chain must hold a sentinel
        int frame;
        // A positive key with only the root frame open needs no chain walk.
        if (key > 0L) {
            if (this.bottom == 0) {
                return true;
            }
            frame = this.bottom;
        } else {
            if (this.bottom == 0 || key < 0L) {
                return true;
            }
            frame = index;
        }

        while (true) {
            if (this.entries[frame] != SENTINEL) {
                return false;
            }

            frame = this.readFrameBase(frame);
            if (frame == 0) {
                return true;
            }
        }
    }

    /**
     * Returns the shared AttemptLimitCondition.INSTANCE; no stack state is involved.
     */
    public static LookupRule emptyProvider() {
        return AttemptLimitCondition.INSTANCE;
    }

    /**
     * Returns the shared DefaultHolder.INSTANCE; no stack state is involved.
     */
    public static LookupRule defaultProvider() {
        return DefaultHolder.INSTANCE;
    }

    private static String decryptString(int slotKey, int seedKey, int key) {
        // Picks one of the table's slots from slotKey, key and a constant, keeping the low 16
        // bits; an index outside the table fails with ArrayIndexOutOfBoundsException.
        int slot = (slotKey ^ key ^ 0xffffd22b) & 0xffff;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int mask;
            // The first char's low byte selects a fixed byte from this 256-case table; that byte
            // is subtracted from both starting masks.
            switch (chars[0] & 0xff) {
                case 0: mask = 132; break;
                case 1: mask = 42; break;
                case 2: mask = 199; break;
                case 3: mask = 195; break;
                case 4: mask = 245; break;
                case 5: mask = 151; break;
                case 6: mask = 41; break;
                case 7: mask = 49; break;
                case 8: mask = 50; break;
                case 9: mask = 166; break;
                case 10: mask = 140; break;
                case 11: mask = 218; break;
                case 12: mask = 210; break;
                case 13: mask = 127; break;
                case 14: mask = 26; break;
                case 15: mask = 243; break;
                case 16: mask = 15; break;
                case 17: mask = 3; break;
                case 18: mask = 180; break;
                case 19: mask = 236; break;
                case 20: mask = 115; break;
                case 21: mask = 255; break;
                case 22: mask = 96; break;
                case 23: mask = 158; break;
                case 24: mask = 80; break;
                case 25: mask = 192; break;
                case 26: mask = 110; break;
                case 27: mask = 254; break;
                case 28: mask = 176; break;
                case 29: mask = 165; break;
                case 30: mask = 212; break;
                case 31: mask = 237; break;
                case 32: mask = 117; break;
                case 33: mask = 170; break;
                case 34: mask = 62; break;
                case 35: mask = 111; break;
                case 36: mask = 123; break;
                case 37: mask = 235; break;
                case 38: mask = 171; break;
                case 39: mask = 61; break;
                case 40: mask = 121; break;
                case 41: mask = 238; break;
                case 42: mask = 234; break;
                case 43: mask = 221; break;
                case 44: mask = 109; break;
                case 45: mask = 130; break;
                case 46: mask = 178; break;
                case 47: mask = 137; break;
                case 48: mask = 63; break;
                case 49: mask = 233; break;
                case 50: mask = 116; break;
                case 51: mask = 197; break;
                case 52: mask = 82; break;
                case 53: mask = 47; break;
                case 54: mask = 147; break;
                case 55: mask = 219; break;
                case 56: mask = 34; break;
                case 57: mask = 203; break;
                case 58: mask = 11; break;
                case 59: mask = 207; break;
                case 60: mask = 246; break;
                case 61: mask = 108; break;
                case 62: mask = 141; break;
                case 63: mask = 143; break;
                case 64: mask = 24; break;
                case 65: mask = 252; break;
                case 66: mask = 250; break;
                case 67: mask = 20; break;
                case 68: mask = 48; break;
                case 69: mask = 13; break;
                case 70: mask = 5; break;
                case 71: mask = 66; break;
                case 72: mask = 28; break;
                case 73: mask = 125; break;
                case 74: mask = 148; break;
                case 75: mask = 81; break;
                case 76: mask = 198; break;
                case 77: mask = 69; break;
                case 78: mask = 253; break;
                case 79: mask = 25; break;
                case 80: mask = 160; break;
                case 81: mask = 225; break;
                case 82: mask = 133; break;
                case 83: mask = 173; break;
                case 84: mask = 138; break;
                case 85: mask = 215; break;
                case 86: mask = 177; break;
                case 87: mask = 231; break;
                case 88: mask = 16; break;
                case 89: mask = 38; break;
                case 90: mask = 208; break;
                case 91: mask = 18; break;
                case 92: mask = 37; break;
                case 93: mask = 228; break;
                case 94: mask = 35; break;
                case 95: mask = 119; break;
                case 96: mask = 105; break;
                case 97: mask = 154; break;
                case 98: mask = 86; break;
                case 99: mask = 4; break;
                case 100: mask = 145; break;
                case 101: mask = 200; break;
                case 102: mask = 196; break;
                case 103: mask = 7; break;
                case 104: mask = 126; break;
                case 105: mask = 43; break;
                case 106: mask = 169; break;
                case 107: mask = 78; break;
                case 108: mask = 64; break;
                case 109: mask = 55; break;
                case 110: mask = 68; break;
                case 111: mask = 57; break;
                case 112: mask = 33; break;
                case 113: mask = 128; break;
                case 114: mask = 73; break;
                case 115: mask = 229; break;
                case 116: mask = 30; break;
                case 117: mask = 161; break;
                case 118: mask = 9; break;
                case 119: mask = 87; break;
                case 120: mask = 106; break;
                case 121: mask = 163; break;
                case 122: mask = 157; break;
                case 123: mask = 152; break;
                case 124: mask = 118; break;
                case 125: mask = 135; break;
                case 126: mask = 51; break;
                case 127: mask = 230; break;
                case 128: mask = 124; break;
                case 129: mask = 77; break;
                case 130: mask = 67; break;
                case 131: mask = 52; break;
                case 132: mask = 94; break;
                case 133: mask = 146; break;
                case 134: mask = 21; break;
                case 135: mask = 172; break;
                case 136: mask = 100; break;
                case 137: mask = 239; break;
                case 138: mask = 12; break;
                case 139: mask = 23; break;
                case 140: mask = 103; break;
                case 141: mask = 0; break;
                case 142: mask = 144; break;
                case 143: mask = 168; break;
                case 144: mask = 193; break;
                case 145: mask = 93; break;
                case 146: mask = 202; break;
                case 147: mask = 39; break;
                case 148: mask = 249; break;
                case 149: mask = 139; break;
                case 150: mask = 185; break;
                case 151: mask = 167; break;
                case 152: mask = 251; break;
                case 153: mask = 32; break;
                case 154: mask = 104; break;
                case 155: mask = 226; break;
                case 156: mask = 174; break;
                case 157: mask = 149; break;
                case 158: mask = 89; break;
                case 159: mask = 114; break;
                case 160: mask = 191; break;
                case 161: mask = 153; break;
                case 162: mask = 213; break;
                case 163: mask = 71; break;
                case 164: mask = 217; break;
                case 165: mask = 204; break;
                case 166: mask = 187; break;
                case 167: mask = 40; break;
                case 168: mask = 186; break;
                case 169: mask = 206; break;
                case 170: mask = 179; break;
                case 171: mask = 14; break;
                case 172: mask = 159; break;
                case 173: mask = 156; break;
                case 174: mask = 29; break;
                case 175: mask = 44; break;
                case 176: mask = 113; break;
                case 177: mask = 17; break;
                case 178: mask = 247; break;
                case 179: mask = 112; break;
                case 180: mask = 101; break;
                case 181: mask = 175; break;
                case 182: mask = 183; break;
                case 183: mask = 181; break;
                case 184: mask = 99; break;
                case 185: mask = 122; break;
                case 186: mask = 222; break;
                case 187: mask = 188; break;
                case 188: mask = 79; break;
                case 189: mask = 70; break;
                case 190: mask = 75; break;
                case 191: mask = 56; break;
                case 192: mask = 88; break;
                case 193: mask = 150; break;
                case 194: mask = 27; break;
                case 195: mask = 223; break;
                case 196: mask = 91; break;
                case 197: mask = 244; break;
                case 198: mask = 194; break;
                case 199: mask = 53; break;
                case 200: mask = 242; break;
                case 201: mask = 72; break;
                case 202: mask = 224; break;
                case 203: mask = 45; break;
                case 204: mask = 54; break;
                case 205: mask = 214; break;
                case 206: mask = 240; break;
                case 207: mask = 36; break;
                case 208: mask = 8; break;
                case 209: mask = 134; break;
                case 210: mask = 182; break;
                case 211: mask = 201; break;
                case 212: mask = 2; break;
                case 213: mask = 209; break;
                case 214: mask = 155; break;
                case 215: mask = 98; break;
                case 216: mask = 22; break;
                case 217: mask = 211; break;
                case 218: mask = 95; break;
                case 219: mask = 76; break;
                case 220: mask = 74; break;
                case 221: mask = 227; break;
                case 222: mask = 136; break;
                case 223: mask = 232; break;
                case 224: mask = 164; break;
                case 225: mask = 92; break;
                case 226: mask = 107; break;
                case 227: mask = 162; break;
                case 228: mask = 205; break;
                case 229: mask = 1; break;
                case 230: mask = 31; break;
                case 231: mask = 216; break;
                case 232: mask = 65; break;
                case 233: mask = 90; break;
                case 234: mask = 184; break;
                case 235: mask = 85; break;
                case 236: mask = 83; break;
                case 237: mask = 120; break;
                case 238: mask = 84; break;
                case 239: mask = 97; break;
                case 240: mask = 142; break;
                case 241: mask = 131; break;
                case 242: mask = 6; break;
                case 243: mask = 248; break;
                case 244: mask = 60; break;
                case 245: mask = 220; break;
                case 246: mask = 102; break;
                case 247: mask = 190; break;
                case 248: mask = 58; break;
                case 249: mask = 241; break;
                case 250: mask = 19; break;
                case 251: mask = 59; break;
                case 252: mask = 46; break;
                case 253: mask = 129; break;
                case 254: mask = 10; break;
                default: mask = 189; break;
            }

            // Even and odd positions get separate starting masks, from the seed's low byte and its
            // second byte, each reduced modulo 256. Example: low byte 0x10 and table value 0x20
            // give -16, corrected to 240.
            int seed = seedKey ^ key;
            int evenMask = (seed & 0xff) - mask;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((seed & 0xffff) >>> 8) - mask;
            if (oddMask < 0) {
                oddMask += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (c ^ evenMask);
                    // After each char is XORed, its mask is rotated right by 3 within 8 bits and
                    // XORed with the char just produced, so every output char depends on the ones
                    // before it at the same parity. Example: 240 rotated gives 30.
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
                }
            }
            // Cached so each slot is computed once; later calls with the same slot return the
            // stored interned String.
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }

    private static int decryptConstant(int id, long key) {
        // Slot = id ^ (key's low 15 bits) ^ 0x73d1; example: id 5 with low bits 0x73d1 gives slot
        // 5. The slot must lie in 0 to 4, since both arrays hold five entries.
        int slot = id ^ (int) (key & 0x7fffL) ^ 0x73d1;
        if (decryptedConstants[slot] == null) {
            // Keeps only the low 32 bits of the XOR, and caches them per slot so later calls skip
            // the XOR.
            decryptedConstants[slot] = (int) (encryptedConstants[slot] ^ key);
        }
        return decryptedConstants[slot];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

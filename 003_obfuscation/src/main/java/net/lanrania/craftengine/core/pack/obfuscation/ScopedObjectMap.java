/*
 * Keeps a stack of nested scopes in one flat Object array. Even slots hold a placeholder or a
 * scope marker, and the odd slot after each holds its value or, for a marker, the boxed index of
 * the enclosing marker. Callers open scopes with openScope or mergeScope, fill them with put, and
 * read them with lookups that search only the current scope, from top down to frameBase. A scope
 * ends with closeScope, which discards its entries, or removeScopeEntries, which folds them by
 * position into the enclosing scope. Message texts and a few int constants come from tables built
 * once in the static initializer and decoded lazily on use.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A scoped map from placeholders to values.
 *
 * <p>Entries are stored as key-value pairs in a flat array.
 * Each scope starts with a marker entry; for nested scopes its value is the index
 * of the enclosing scope's marker.
 *
 * <pre>{@code
 * data format:
 * 0 marker
 * 1 value
 * 2 placeholder or marker
 * 3 value
 * ...
 * }</pre>
 */
final class ScopedObjectMap {
    /**
     * Returned by the index searches when no slot matches. A real result is a value slot next to a
     * key above frameBase, so it is odd and at least 3 and can never equal this value.
     */
    private static final int NOT_FOUND = -1;
    // Key of the entry that starts a scope.
    private static final Object EMPTY_MARKER;

    // Index of the top key slot of the entry stack.
    private int top;
    // Index of the marker entry of the current scope.
    private int frameBase;
    // Entry array: [placeholder, value] pairs
    private Object[] entries;
    int state;

    /**
     * Starts with one open root scope. Slot 0 holds the marker and slot 1 a null, so top and
     * frameBase both point at 0 and the frame chain walked by checkInvariants ends there. The
     * initial array length comes from the cached int table, selected by the caller's key.
     */
    public ScopedObjectMap(long key) {
        this.entries = new Object[decryptInt(11005, 0x14e92484b162b02L ^ key)];
        this.top = 0;
        this.frameBase = 0;
        this.entries[0] = EMPTY_MARKER;
        this.entries[1] = null;
    }

    /**
     * Finds the index of the value for a placeholder within the current scope.
     * Searches all entry positions in the current scope.
     */
    private int indexOfKey(long key, Placeholder placeholder) {
        // Walks key slots downward from top in steps of two and stops before reaching frameBase,
        // so only the current scope is searched and outer entries for the same placeholder stay
        // hidden. Matching is by identity, not equals, and the result is the value slot beside the
        // matching key. For example, with frameBase=2 and top=6 it checks slots 6 and 4, and a
        // match at 4 returns 5.
        int index = top;
        while (index > frameBase) {
            Object entryKey = entries[index];
            // With assertions enabled, every key slot inside a scope must hold a Placeholder. A
            // marker here would mean top or frameBase had drifted out of step.
            if (ASSERTIONS_DISABLED || entryKey instanceof Placeholder) {} else throw new AssertionError();
            if (entryKey == placeholder) return index + 1;
            index -= 2;
        }
        return NOT_FOUND;
    }

    /**
     * {@link #indexOfKey(long, Placeholder)} but with multiple placeholders in the current scope.
     */
    public int indexOfAnyKey(Placeholder[] placeholders, long key) {
        // The scan is ordered by slot, not by the array: the highest slot in the current scope
        // that matches any given placeholder wins. An empty array or an empty scope yields
        // NOT_FOUND.
        int index = top;
        while (index > frameBase) {
            Object entryKey = entries[index];
            if (ASSERTIONS_DISABLED || entryKey instanceof Placeholder) {} else throw new AssertionError();
            for (Placeholder placeholder : placeholders) {
                if (placeholder == entryKey) return index + 1;
            }
            index -= 2;
        }
        return NOT_FOUND;
    }

    /**
     * Ensures the entry array can hold the current entries plus the additional placeholders and values.
     *
     * @param keyCount the number of additional key-value pairs to accommodate
     */
    private void ensureCapacity(long key, int keyCount) {
        // Derives one key for the invariant check and splits a second derived key into its high
        // and low 32 bits, which are handed to CapacityMath.computeCapacity together with the
        // sizes.
        final long checkKey = key ^ 0x339c8f2f7590L;
        final long capacityKey = key ^ 0x54cb66441eb4L;
        final int keyA = (int) (capacityKey >>> 32);
        final long keyB = capacityKey << 32 >>> 32;
        final int currentLength = entries.length;
        // requiredIndex is the last slot the caller will write: for keyCount more pairs past top,
        // the last value slot is top + 2*keyCount + 1. For top=4 and keyCount=1 that is 7, so an
        // array of length 7 or less is grown and one of length 8 is kept.
        final int requiredIndex = top + 1 + keyCount * 2;
        if (requiredIndex >= currentLength) {
            // The new length is computed by CapacityMath.computeCapacity from the current length
            // and requiredIndex + 1. All old slots are copied to the same positions, so indexes
            // stay valid, including the frame links stored in marker value slots.
            int newCapacity = CapacityMath.computeCapacity(currentLength, requiredIndex + 1, keyA, keyB);
            Object[] newEntries = new Object[newCapacity];
            System.arraycopy(entries, 0, newEntries, 0, currentLength);
            entries = newEntries;
        }
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Pushes a new (empty) scope entry onto the stack. The new scope entry is initially empty.
     */
    private void pushFrame() {
        // Does no bounds check of its own, so callers must first reserve one pair through
        // ensureCapacity. The marker's value slot stores the old frameBase boxed as an Integer,
        // and previousFrame later unboxes it to return to the enclosing scope. For example, with
        // top=6 and frameBase=2 the marker goes to slot 8 with value 2, and top and frameBase both
        // become 8.
        top += 2;
        entries[top] = EMPTY_MARKER;
        entries[top + 1] = frameBase;
        frameBase = top;
    }

    /**
     * Pushes a new scope onto the stack.
     */
    public void openScope(long key) {
        final long checkKey = key ^ 0x49c37df5e0faL;
        // Reserves exactly one pair, the marker slot and its link slot, before pushFrame writes
        // them.
        ensureCapacity(key ^ 0x7a5ff2da956aL, 1);
        pushFrame();
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Returns the frame base of the previous scope.
     */
    private int previousFrame(int frameBase) {
        // Reads the link that pushFrame stored. It must only be given the index of a nested
        // scope's marker, because the root marker at slot 0 has a null value slot instead of a
        // link.
        return (Integer) entries[frameBase + 1];
    }

    /**
     * Removes all the placeholders in the current scope.
     * The remaining entries are restored to the state they were in before the scope.
     */
    public void closeScope(long key) {
        final long checkKey = key ^ 0x6a9545743c3bL;
        // With assertions enabled, closing the root scope (frameBase 0) raises AssertionError
        // instead of following a link that does not exist.
        if (ASSERTIONS_DISABLED || frameBase != 0) {
            // Moving top to just below the marker drops the marker and every entry of the scope in
            // one step. Slots above top keep their old contents until later writes overwrite them.
            // For example, frameBase=8 with link 2 gives top=6 and frameBase=2.
            top = frameBase - 2;
            frameBase = previousFrame(frameBase);
            if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    /**
     * Opens a new scope that declares every placeholder of the current scope again, each with a null value.
     */
    public void mergeScope(long key) {
        final long checkKey = key ^ 0x1e15d75ec46dL;
        final long capacityKey = key ^ 0x2d895871b1fdL;
        // length counts the pairs in the current scope; for example, frameBase=2 and top=6 give 2.
        // One extra pair is reserved for the new marker.
        final int p = frameBase;
        int srcIndex = p + 2;
        final int length = (top - frameBase) / 2;
        ensureCapacity(capacityKey, length + 1);
        pushFrame();
        // Copies keys in their original order, starting from the old scope's first entry at
        // frameBase+2, so entry k of the new scope lines up with entry k of the enclosing one.
        // removeScopeEntries relies on this alignment. In the example above, the marker goes to
        // slot 8, the copies go to 10 and 12, and top ends at 12.
        int target = top;
        for (int e = 0; e < length; ++e) {
            target += 2;
            Object entryKey = entries[srcIndex];
            // A null key inside a scope breaks the layout, so with assertions enabled it raises
            // AssertionError; with them disabled the copy goes on unchecked.
            if (ASSERTIONS_DISABLED || entryKey != null) {
                entries[target] = entryKey;
                entries[target + 1] = null;
                srcIndex += 2;
            }
            else throw new AssertionError();
        }
        top = target;
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Sets the values of all placeholders in the current scope to null.
     */
    public void clearScope(long key) {
        final long checkKey = key ^ 0x34be59f506dfL;
        // Keys stay where they are, so positions still line up with the enclosing scope after a
        // mergeScope. Only values in the current scope are nulled, and outer scopes are untouched.
        for (int index = top; index > frameBase; index -= 2) {
            if (ASSERTIONS_DISABLED || entries[index] instanceof Placeholder) {
                entries[index + 1] = null;
            }
            else throw new AssertionError();
        }
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Closes the current scope, writing its placeholders into the enclosing scope.
     * A value already present in the enclosing scope is kept where the current scope's value is null.
     */
    public void removeScopeEntries(long key) {
        final long checkKey = key ^ 0x23356cba667eL;
        // Overwrites the enclosing scope's entries by position with the current scope's entries,
        // starting just after each marker. The enclosing scope then becomes current again, with
        // top at the last slot written.
        int fb = previousFrame(frameBase);
        int target = fb;
        int source = frameBase;
        while (source < top) {
            source += 2;
            target += 2;
            Object ph = entries[source];
            if (ASSERTIONS_DISABLED || ph instanceof Placeholder) {}
            else throw new AssertionError();
            Object val = entries[source + 1];
            Object scopeVal = entries[target];
            // If the slot at the same position holds a different placeholder, or the child's own
            // marker, both key and value are replaced. If it holds the same placeholder, a null
            // child value keeps the outer value. For example, outer A=1,B=2 at 4 and 6 with child
            // A=null,B=5 at 10 and 12 leaves slot 5 as 1 and sets slot 7 to 5.
            if (scopeVal != ph) {
                entries[target] = ph;
                entries[target + 1] = val;
            }
            else if (val != null) {
                entries[target + 1] = val;
            }
        }
        // top ends where the child's last entry landed, so outer entries beyond the child's count
        // are dropped. An empty child scope leaves the enclosing scope empty as well.
        top = target;
        frameBase = fb;
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Updates the value in place when the placeholder already sits in the current scope, and
     * otherwise appends a new pair after top, so put never adds a second entry for one placeholder
     * within one scope. Because the search covers only the current scope, a placeholder bound in
     * an outer scope gets a new shadowing entry instead of being changed.
     */
    public void put(Placeholder p1, @Nullable long key, @Nullable Object value) {
        final long checkKey = key ^ 0x1e5796c2a24cL;
        final long searchKey = key ^ 0x7c023b49ff50L;
        final long capacityKey = key ^ 0x2dcb19edd7dcL;
        int index = indexOfKey(searchKey, p1);
        if (index != NOT_FOUND) {
            entries[index] = value;
        } else {
            // Reserves one pair before top moves, so the writes at top and top + 1 stay inside the
            // array.
            ensureCapacity(capacityKey, 1);
            top += 2;
            entries[top] = p1;
            entries[top + 1] = value;
        }
        if (ASSERTIONS_DISABLED || checkInvariants(checkKey)) return;
        throw new AssertionError();
    }

    /**
     * Returns null both when the placeholder is absent from the current scope and when it is bound
     * to null. getOrDefault and getOrThrow tell these cases apart.
     */
    @Nullable
    public Object get(Placeholder p1, long key) {
        int index = indexOfKey(key ^ 0x37da7b0aff38L, p1);
        return index != NOT_FOUND ? entries[index] : null;
    }

    /**
     * Rebuilds one long from split parts: keyHigh fills bits 32 to 63, the low 16 bits of keyMid
     * fill bits 16 to 31, and keyLow fills bits 0 to 15. For example, keyHigh=1, keyMid=2 and
     * keyLow=3 give 0x0000000100020003. A placeholder bound to null returns null; only an absent
     * placeholder raises IllegalArgumentException.
     */
    public Object getOrThrow(int keyHigh, int keyMid, Placeholder key, char keyLow) {
        final long packedKey = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        int index = indexOfKey(packedKey ^ 0x5a1e9c068d7cL, key);
        if (index == NOT_FOUND) {
            // The low 32 bits of the packed key pick the message text from the string table, and
            // the placeholder is appended to it.
            throw new IllegalArgumentException(
                    decryptString(-1163901600 - -13048, 1163901600 + 13524, (int) packedKey) + key);
        }
        return entries[index];
    }

    /**
     * The default is used only when the placeholder is absent; a placeholder bound to null in the
     * current scope yields null.
     */
    public Object getOrDefault(long key, Placeholder placeholder, Object defaultValue) {
        int index = indexOfKey(key ^ 0x2206697ed2e5L, placeholder);
        return (index != NOT_FOUND) ? entries[index] : defaultValue;
    }

    /**
     * Returns the value of the highest current-scope entry whose key is any of the given
     * placeholders. It returns null when none matches or when that value is null.
     */
    @Nullable
    public final Object getAny(Placeholder[] keys, long key) {
        int index = indexOfAnyKey(keys, key ^ 0x245817bbded8L);
        return index != NOT_FOUND ? entries[index] : null;
    }

    /**
     * Raises IllegalArgumentException when no entry in the current scope matches. The message
     * lists every placeholder given, through Arrays.toString.
     */
    public final Object getAnyOrThrow(Placeholder[] keys, long key) {
        int index = indexOfAnyKey(keys, key ^ 0x6eefd05569d0L);
        if (index == NOT_FOUND) {
            throw new IllegalArgumentException(
                    decryptString(1192081650 + (char) -21838, -1192081650 + -(char) -15250, (int) key) + Arrays.toString(keys));
        }
        return entries[index];
    }

    /**
     * Renders every scope from slot 0 up to top, not just the current one. Each marker emits one
     * separator character and resets scopeStart, so the first entry after it gets no delimiter.
     * Marker links are not printed, and each entry is written as key, a joining character, and
     * value, using characters from the int table.
     */
    @Override
    public String toString() {
        final long key = 68172619443067L;
        boolean scopeStart = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= top; i += 2) {
            Object entryKey = entries[i];
            Object value = entries[i + 1];
            if (entryKey == EMPTY_MARKER) {
                sb.append((char) decryptInt(22885, 0x6be99e06d181843L ^ key));
                scopeStart = true;
            } else {
                if (!scopeStart) {
                    sb.append((char) decryptInt(5216, 0x775c72480536d547L ^ key));
                }
                scopeStart = false;
                sb.append(entryKey).append((char) decryptInt(12912, 0x682e91227c0bf350L ^ key)).append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Copies only the current scope into a new HashMap keyed by placeholder. Values bound to null
     * stay null, and an empty scope gives an empty map.
     */
    public Map toMap(short keyHigh, char keyMid, int keyLow) {
        final Map<Placeholder, Object> map = new HashMap<>();
        for (int i = top; i > frameBase; i -= 2) {
            Object key = entries[i];
            Object value = entries[i + 1];
            map.put((Placeholder) key, value);
        }
        return map;
    }

    /**
     * Returns whether only the outermost scope is open.
     */
    public boolean isComplete(long key) {
        // Checks every slot above 0 for a marker, key and value slots alike. Any nested scope's
        // marker makes the answer false.
        for (int i = top; i > 0; i--) {
            Object value = entries[i];
            if (value == EMPTY_MARKER) return false;
        }
        // Once no nested marker is found, slot 0 must still hold the root marker; if it does not,
        // the layout is broken and IllegalStateException is raised.
        Object value = entries[0];
        if (value != EMPTY_MARKER) {
            throw new IllegalStateException(decryptString(1444129260 + 6449, -1444129260 - -4982, (int) key));
        }
        return true;
    }

    /**
     * Asserts frameBase >= 0 and top >= frameBase. It then returns false if any even slot up to
     * top holds neither the marker nor a Placeholder, or if following links from frameBase meets a
     * non-marker before reaching 0. Every caller evaluates it only when assertions are enabled,
     * because ASSERTIONS_DISABLED short-circuits the condition first.
     */
    private boolean checkInvariants(long key) {
        if (ASSERTIONS_DISABLED || frameBase >= 0) {} else throw new AssertionError();
        if (ASSERTIONS_DISABLED || top >= frameBase) {} else throw new AssertionError();
        for (int index = 0; index <= top; index += 2) {
            Object entryKey = entries[index];
            if (entryKey != EMPTY_MARKER && !(entryKey instanceof Placeholder)) {
                return false;
            }
        }
        int index = frameBase;
        // The walk ends at 0 because the root marker has no link to follow. Any other link must
        // land on another marker.
        while (index != 0) {
            if (entries[index] != EMPTY_MARKER) return false;
            index = previousFrame(index);
        }
        return true;
    }

    /**
     * Returns CountLimitGate.INSTANCE typed as a Matcher, independent of any map state.
     */
    public static Matcher getNullKey() {
        return CountLimitGate.INSTANCE;
    }

    /**
     * Returns KeyHandler.removed typed as a Matcher, likewise independent of any instance.
     */
    public static Matcher getRemovedKey() {
        return KeyHandler.removed;
    }

    /**
     * Set once from desiredAssertionStatus. When true, every invariant check and assertion in this
     * class is skipped by the short-circuit in its condition.
     */
    private static final boolean ASSERTIONS_DISABLED;

    /**
     * Assigned in the static initializer from the int table.
     */
    private static final int seed;

    /**
     * Encoded message texts, filled by the static initializer. decryptString decodes an entry on
     * its first use.
     */
    private static final String[] encryptedStrings;

    /**
     * Decoded, interned texts at the same positions as encryptedStrings; a null slot means that
     * entry has not been decoded yet.
     */
    private static final String[] decryptedStrings;

    /**
     * Longs unpacked by the static initializer. decryptInt XORs one of them with its key to get an
     * int.
     */
    private static final long[] keys;

    /**
     * Lazily filled cache of decryptInt results, one slot per entry of keys.
     */
    private static final Integer[] cachedInts;

    /**
     * Maps id and key to a table slot with (id ^ key ^ 0x1377) & 0xffff, and that combination must
     * land inside the table. The slot is decoded only once; the interned result is cached, so
     * later calls return the same String object.
     */
    private static String decryptString(int id, int mask, int key) {
        int index = (id ^ key ^ 0x1377) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int down;

            // The low byte of the first encoded char picks a shift amount from this table. Cases
            // cover 0 to 254, so only 255 reaches the default.
            switch (chars[0] & 0xff) {
                case 0:
                    down = 121;
                    break;
                case 1:
                    down = 75;
                    break;
                case 2:
                    down = 106;
                    break;
                case 3:
                    down = 46;
                    break;
                case 4:
                    down = 248;
                    break;
                case 5:
                    down = 205;
                    break;
                case 6:
                    down = 124;
                    break;
                case 7:
                    down = 18;
                    break;
                case 8:
                    down = 168;
                    break;
                case 9:
                    down = 79;
                    break;
                case 10:
                    down = 64;
                    break;
                case 11:
                    down = 40;
                    break;
                case 12:
                    down = 238;
                    break;
                case 13:
                    down = 252;
                    break;
                case 14:
                    down = 32;
                    break;
                case 15:
                    down = 88;
                    break;
                case 16:
                    down = 107;
                    break;
                case 17:
                    down = 239;
                    break;
                case 18:
                    down = 170;
                    break;
                case 19:
                    down = 226;
                    break;
                case 20:
                    down = 176;
                    break;
                case 21:
                    down = 203;
                    break;
                case 22:
                    down = 183;
                    break;
                case 23:
                    down = 127;
                    break;
                case 24:
                    down = 96;
                    break;
                case 25:
                    down = 92;
                    break;
                case 26:
                    down = 149;
                    break;
                case 27:
                    down = 23;
                    break;
                case 28:
                    down = 36;
                    break;
                case 29:
                    down = 117;
                    break;
                case 30:
                    down = 53;
                    break;
                case 31:
                    down = 133;
                    break;
                case 32:
                    down = 39;
                    break;
                case 33:
                    down = 0;
                    break;
                case 34:
                    down = 171;
                    break;
                case 35:
                    down = 132;
                    break;
                case 36:
                    down = 34;
                    break;
                case 37:
                    down = 93;
                    break;
                case 38:
                    down = 250;
                    break;
                case 39:
                    down = 118;
                    break;
                case 40:
                    down = 99;
                    break;
                case 41:
                    down = 211;
                    break;
                case 42:
                    down = 177;
                    break;
                case 43:
                    down = 174;
                    break;
                case 44:
                    down = 58;
                    break;
                case 45:
                    down = 56;
                    break;
                case 46:
                    down = 87;
                    break;
                case 47:
                    down = 182;
                    break;
                case 48:
                    down = 30;
                    break;
                case 49:
                    down = 77;
                    break;
                case 50:
                    down = 228;
                    break;
                case 51:
                    down = 160;
                    break;
                case 52:
                    down = 43;
                    break;
                case 53:
                    down = 14;
                    break;
                case 54:
                    down = 86;
                    break;
                case 55:
                    down = 181;
                    break;
                case 56:
                    down = 45;
                    break;
                case 57:
                    down = 116;
                    break;
                case 58:
                    down = 148;
                    break;
                case 59:
                    down = 202;
                    break;
                case 60:
                    down = 8;
                    break;
                case 61:
                    down = 165;
                    break;
                case 62:
                    down = 101;
                    break;
                case 63:
                    down = 184;
                    break;
                case 64:
                    down = 231;
                    break;
                case 65:
                    down = 29;
                    break;
                case 66:
                    down = 230;
                    break;
                case 67:
                    down = 186;
                    break;
                case 68:
                    down = 112;
                    break;
                case 69:
                    down = 33;
                    break;
                case 70:
                    down = 217;
                    break;
                case 71:
                    down = 22;
                    break;
                case 72:
                    down = 218;
                    break;
                case 73:
                    down = 178;
                    break;
                case 74:
                    down = 190;
                    break;
                case 75:
                    down = 44;
                    break;
                case 76:
                    down = 102;
                    break;
                case 77:
                    down = 222;
                    break;
                case 78:
                    down = 111;
                    break;
                case 79:
                    down = 80;
                    break;
                case 80:
                    down = 61;
                    break;
                case 81:
                    down = 224;
                    break;
                case 82:
                    down = 72;
                    break;
                case 83:
                    down = 13;
                    break;
                case 84:
                    down = 19;
                    break;
                case 85:
                    down = 194;
                    break;
                case 86:
                    down = 167;
                    break;
                case 87:
                    down = 166;
                    break;
                case 88:
                    down = 140;
                    break;
                case 89:
                    down = 17;
                    break;
                case 90:
                    down = 175;
                    break;
                case 91:
                    down = 235;
                    break;
                case 92:
                    down = 26;
                    break;
                case 93:
                    down = 196;
                    break;
                case 94:
                    down = 125;
                    break;
                case 95:
                    down = 120;
                    break;
                case 96:
                    down = 83;
                    break;
                case 97:
                    down = 9;
                    break;
                case 98:
                    down = 89;
                    break;
                case 99:
                    down = 227;
                    break;
                case 100:
                    down = 164;
                    break;
                case 101:
                    down = 4;
                    break;
                case 102:
                    down = 10;
                    break;
                case 103:
                    down = 249;
                    break;
                case 104:
                    down = 16;
                    break;
                case 105:
                    down = 150;
                    break;
                case 106:
                    down = 74;
                    break;
                case 107:
                    down = 216;
                    break;
                case 108:
                    down = 172;
                    break;
                case 109:
                    down = 225;
                    break;
                case 110:
                    down = 6;
                    break;
                case 111:
                    down = 251;
                    break;
                case 112:
                    down = 50;
                    break;
                case 113:
                    down = 128;
                    break;
                case 114:
                    down = 154;
                    break;
                case 115:
                    down = 119;
                    break;
                case 116:
                    down = 232;
                    break;
                case 117:
                    down = 173;
                    break;
                case 118:
                    down = 24;
                    break;
                case 119:
                    down = 162;
                    break;
                case 120:
                    down = 214;
                    break;
                case 121:
                    down = 161;
                    break;
                case 122:
                    down = 198;
                    break;
                case 123:
                    down = 90;
                    break;
                case 124:
                    down = 98;
                    break;
                case 125:
                    down = 233;
                    break;
                case 126:
                    down = 65;
                    break;
                case 127:
                    down = 52;
                    break;
                case 128:
                    down = 11;
                    break;
                case 129:
                    down = 51;
                    break;
                case 130:
                    down = 63;
                    break;
                case 131:
                    down = 48;
                    break;
                case 132:
                    down = 188;
                    break;
                case 133:
                    down = 37;
                    break;
                case 134:
                    down = 199;
                    break;
                case 135:
                    down = 208;
                    break;
                case 136:
                    down = 209;
                    break;
                case 137:
                    down = 15;
                    break;
                case 138:
                    down = 145;
                    break;
                case 139:
                    down = 12;
                    break;
                case 140:
                    down = 78;
                    break;
                case 141:
                    down = 27;
                    break;
                case 142:
                    down = 73;
                    break;
                case 143:
                    down = 135;
                    break;
                case 144:
                    down = 91;
                    break;
                case 145:
                    down = 47;
                    break;
                case 146:
                    down = 234;
                    break;
                case 147:
                    down = 153;
                    break;
                case 148:
                    down = 206;
                    break;
                case 149:
                    down = 254;
                    break;
                case 150:
                    down = 220;
                    break;
                case 151:
                    down = 197;
                    break;
                case 152:
                    down = 236;
                    break;
                case 153:
                    down = 31;
                    break;
                case 154:
                    down = 109;
                    break;
                case 155:
                    down = 192;
                    break;
                case 156:
                    down = 129;
                    break;
                case 157:
                    down = 95;
                    break;
                case 158:
                    down = 141;
                    break;
                case 159:
                    down = 60;
                    break;
                case 160:
                    down = 100;
                    break;
                case 161:
                    down = 207;
                    break;
                case 162:
                    down = 137;
                    break;
                case 163:
                    down = 200;
                    break;
                case 164:
                    down = 146;
                    break;
                case 165:
                    down = 237;
                    break;
                case 166:
                    down = 105;
                    break;
                case 167:
                    down = 213;
                    break;
                case 168:
                    down = 97;
                    break;
                case 169:
                    down = 158;
                    break;
                case 170:
                    down = 130;
                    break;
                case 171:
                    down = 131;
                    break;
                case 172:
                    down = 110;
                    break;
                case 173:
                    down = 215;
                    break;
                case 174:
                    down = 152;
                    break;
                case 175:
                    down = 62;
                    break;
                case 176:
                    down = 57;
                    break;
                case 177:
                    down = 3;
                    break;
                case 178:
                    down = 155;
                    break;
                case 179:
                    down = 163;
                    break;
                case 180:
                    down = 42;
                    break;
                case 181:
                    down = 193;
                    break;
                case 182:
                    down = 113;
                    break;
                case 183:
                    down = 2;
                    break;
                case 184:
                    down = 76;
                    break;
                case 185:
                    down = 70;
                    break;
                case 186:
                    down = 1;
                    break;
                case 187:
                    down = 134;
                    break;
                case 188:
                    down = 104;
                    break;
                case 189:
                    down = 54;
                    break;
                case 190:
                    down = 123;
                    break;
                case 191:
                    down = 179;
                    break;
                case 192:
                    down = 243;
                    break;
                case 193:
                    down = 20;
                    break;
                case 194:
                    down = 5;
                    break;
                case 195:
                    down = 244;
                    break;
                case 196:
                    down = 7;
                    break;
                case 197:
                    down = 136;
                    break;
                case 198:
                    down = 159;
                    break;
                case 199:
                    down = 84;
                    break;
                case 200:
                    down = 69;
                    break;
                case 201:
                    down = 185;
                    break;
                case 202:
                    down = 151;
                    break;
                case 203:
                    down = 108;
                    break;
                case 204:
                    down = 35;
                    break;
                case 205:
                    down = 85;
                    break;
                case 206:
                    down = 241;
                    break;
                case 207:
                    down = 139;
                    break;
                case 208:
                    down = 21;
                    break;
                case 209:
                    down = 38;
                    break;
                case 210:
                    down = 212;
                    break;
                case 211:
                    down = 94;
                    break;
                case 212:
                    down = 49;
                    break;
                case 213:
                    down = 81;
                    break;
                case 214:
                    down = 189;
                    break;
                case 215:
                    down = 253;
                    break;
                case 216:
                    down = 246;
                    break;
                case 217:
                    down = 187;
                    break;
                case 218:
                    down = 195;
                    break;
                case 219:
                    down = 67;
                    break;
                case 220:
                    down = 25;
                    break;
                case 221:
                    down = 247;
                    break;
                case 222:
                    down = 28;
                    break;
                case 223:
                    down = 71;
                    break;
                case 224:
                    down = 255;
                    break;
                case 225:
                    down = 204;
                    break;
                case 226:
                    down = 66;
                    break;
                case 227:
                    down = 191;
                    break;
                case 228:
                    down = 156;
                    break;
                case 229:
                    down = 223;
                    break;
                case 230:
                    down = 103;
                    break;
                case 231:
                    down = 147;
                    break;
                case 232:
                    down = 144;
                    break;
                case 233:
                    down = 55;
                    break;
                case 234:
                    down = 201;
                    break;
                case 235:
                    down = 59;
                    break;
                case 236:
                    down = 229;
                    break;
                case 237:
                    down = 245;
                    break;
                case 238:
                    down = 122;
                    break;
                case 239:
                    down = 221;
                    break;
                case 240:
                    down = 180;
                    break;
                case 241:
                    down = 219;
                    break;
                case 242:
                    down = 242;
                    break;
                case 243:
                    down = 142;
                    break;
                case 244:
                    down = 126;
                    break;
                case 245:
                    down = 114;
                    break;
                case 246:
                    down = 240;
                    break;
                case 247:
                    down = 115;
                    break;
                case 248:
                    down = 169;
                    break;
                case 249:
                    down = 210;
                    break;
                case 250:
                    down = 157;
                    break;
                case 251:
                    down = 82;
                    break;
                case 252:
                    down = 138;
                    break;
                case 253:
                    down = 68;
                    break;
                case 254:
                    down = 41;
                    break;
                default:
                    down = 143;
                    break;
            }

            int key1;
            int key2;

            {
                // Two 8-bit keys come from the low byte and the second byte of mask ^ key, each
                // minus the shift and wrapped back into 0..255. For example, a low byte of 10 with
                // a shift of 18 gives -8, stored as 248.
                int v = mask ^ key;
                key1 = (v & 0xff) - down;
                if (key1 < 0) {
                    key1 += 256;
                }
                key2 = ((v & 0xffff) >>> 8) - down;
                if (key2 < 0) {
                    key2 += 256;
                }
            }

            // Even positions use key1 and odd positions use key2. After each char, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded char, so each output
            // depends on the earlier chars of the same parity. For example, key1 = 1 rotates to 32
            // before the XOR.
            for (int i = 0; i < chars.length; ++i) {
                int mapping = i % 2;
                char decoded = chars[i];
                if (mapping == 0) {
                    chars[i] = (char) (decoded ^ key1);
                    key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (decoded ^ key2);
                    key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }

        return decryptedStrings[index];
    }

    /**
     * Picks a slot with id ^ (key & 0x7fff) ^ 0x2a5f, which must fall inside keys. It returns the
     * low 32 bits of keys[slot] ^ key and boxes the value into cachedInts on first use, so later
     * calls skip the XOR.
     */
    private static int decryptInt(int id, long key) {
        int index = id ^ (int) (key & 0x7fffL) ^ 0x2a5f;
        if (cachedInts[index] == null) {
            cachedInts[index] = (int) (keys[index] ^ key);
        }
        return cachedInts[index];
    }

    /**
     * Rethrows any Throwable, checked or not, without declaring it: the cast to T is erased, and T
     * is inferred as an unchecked type at the call. The RuntimeException return type lets callers
     * write throw sneakyThrow(...), which the compiler treats as ending the path, so the static
     * finals still count as definitely assigned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes the string and integer constant tables.
    static {
        // Any failure while building the tables is rethrown through sneakyThrow, so the class
        // fails to initialise instead of running with partly built tables.
        try {
            String[] strings = new String[3];
            int stringCount = 0;
            String data = "";
            int dataLength = ""
                    .length();
            // The first chunk's length is given here. Each later chunk is preceded by a char
            // holding its length, which the pos++ at the top of the loop steps over.
            char chunkLength = '\u0012';
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int j = 0;
                do {
                    int mask;
                    // Each char is XORed with a mask chosen by its position modulo 7, and the
                    // position restarts at 0 for every chunk.
                    switch (j % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 64;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 72;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 120;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ mask);
                    j++;
                } while (j < chars.length);
                // Each decoded chunk becomes one entry of the encoded table that decryptString
                // works on; the array has room for 3.
                strings[stringCount++] = new String(chars).intern();
                if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                break;
            }

            encryptedStrings = strings;
            decryptedStrings = new String[3];

            // Each run of 8 chars is turned into bytes, packed into one long with the first byte
            // highest, and XORed with longKey. Two such passes fill the five-slot array in order.
            long longKey = 43495675018877L;
            long[] longs = new long[5];
            int longCount = 0;
            String longData = "";
            int longDataLength = ""
                    .length();
            int offset = 0;
            do {
                byte[] bytes = longData.substring(offset, offset + 8).getBytes("");
                offset += 8;
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                        | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                longs[longCount++] = packed ^ longKey;
            } while (offset < longDataLength);

            longData = "";
            longDataLength = ""
                    .length();
            offset = 0;
            do {
                byte[] bytes = longData.substring(offset, offset + 8).getBytes("");
                offset += 8;
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                        | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                longs[longCount++] = packed ^ longKey;
            } while (offset < longDataLength);

            keys = longs;
            cachedInts = new Integer[5];

            // decryptInt reads keys and cachedInts, so both must be assigned before this call.
            seed = decryptInt(32130, longKey ^ 0xd64b671dbd3e9a1L);

            // Read once, so each check tests a field instead of querying the class every time.
            ASSERTIONS_DISABLED = !ScopedObjectMap.class.desiredAssertionStatus();
            // A fresh Sentinel is equal by identity only to itself, and every method recognises
            // scope starts by comparing against it with ==.
            EMPTY_MARKER = new Sentinel();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}

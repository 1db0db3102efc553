/*
 * A PixelTransform that ranks the keys of a given map by descending value and translates between
 * rank and key both ways. The constructor fills sortedIndices, where array position is rank, and
 * indexMap, its inverse from key to rank. valueAt reads the first, indexOf the second, and size is
 * the number of ranked keys.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.HashMap;
import java.util.Map;

class IntIndexMap implements PixelTransform {
    private final int[] sortedIndices;
    private final Map<Integer, Integer> indexMap;

    IntIndexMap(long key, Map<Integer, Integer> map) {
        boolean debug = DebugFlags.enabled;
        // The comparator compares entryB to entryA, so larger values come first; e.g. {7→2, 3→9,
        // 5→4} gives sortedIndices [3, 5, 7].
        this.sortedIndices = map.entrySet().stream().sorted((entryA, entryB) ->
                Integer.compare(((Integer)entryB.getValue()), ((Integer)entryA.getValue()))
        ).mapToInt(Map.Entry::getKey).toArray();
        this.indexMap = new HashMap<Integer, Integer>();
        int i = 0;
        while (true) {
            if (i < this.sortedIndices.length) {
                // Each key maps to its position in sortedIndices, which makes indexMap its exact
                // inverse; keys are distinct because they come from one map's entry set.
                this.indexMap.put(this.sortedIndices[i], i);
                ++i;
                if (!debug) continue;
            }
            if (key >= 0L) break;
        }
    }

    @Override
    public int valueAt(int index, int seed, int guard, byte salt) {
        long key = (long)seed << 32 | (long)guard << 40 >>> 32 | (long)salt << 56 >>> 56;
        boolean debug = DebugFlags.enabled;
        try {
            block10: {
                if (!debug && index < 0) break block10;
                int limit = debug ? 1 : 0;
                // With DebugFlags off, only a positive guard widens the limit to size; with guard
                // zero or below the limit stays 0 and every index is rejected. E.g. size 3 and
                // guard 1: index 2 returns the third key, while index 3 or -1 throws.
                if (guard > 0) {
                    if (debug) return index;
                    limit = this.sortedIndices.length;
                }
                if (index >= limit) break block10;
                return this.sortedIndices[index];
            }
            // The message is INDEX_ERROR_PREFIX followed by the index that was rejected.
            throw new IllegalArgumentException(INDEX_ERROR_PREFIX + index);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    @Override
    public int indexOf(long key, int value, byte salt) {
        // The stored rank is unboxed, so a value that was never ranked makes get return null and
        // the unboxing throw NullPointerException.
        return this.indexMap.get(value);
    }

    @Override
    public int size() {
        return this.sortedIndices.length;
    }

    private static final String INDEX_ERROR_PREFIX;
    static {
        // Each character is XOR-ed with a key chosen by its position modulo 7.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Positions 0 to 5 each take their own mask, and every seventh position uses the
            // default mask of 91.
            switch (i % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        INDEX_ERROR_PREFIX = new String(chars).intern();
    }
}

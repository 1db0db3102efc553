/*
 * Ranks key ids by descending frequency and maps between a rank and an id in both directions. The
 * constructor sorts the frequency map's entries so the most frequent id gets index 0. It stores
 * the ids in sortedKeys and builds indexByKey as the reverse lookup. keyAt and indexOf read these
 * two tables, and size reports the id count. Bad indexes raise IllegalArgumentException with a
 * prefix that the static block decodes by a seven-key XOR.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.HashMap;
import java.util.Map;

class KeyIndexTable implements KeyIndex {
    private final int[] sortedKeys;
    private final Map<Integer, Integer> indexByKey;
    private static final String prefix;

    static {
        // 解码异常消息前缀
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 13;
                    break;
                case 5:
                    key = 71;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    @Override
    public int keyAt(int index, long seed) {
        boolean enabled = ObfuscationFlags.enabled;
        int bound = enabled ? 1 : 0;
        // With the flag clear and a non-negative seed, a negative index is rejected up front.
        if (seed >= 0 && !enabled && index < 0)
            throw new IllegalArgumentException(prefix + index);
        // Only a positive seed raises the bound to the table length; with seed 0 and the flag
        // clear the bound stays 0, so every non-negative index fails the next check.
        if (seed > 0) {
            // With the flag set and a positive seed, the index itself is returned and the table is
            // not consulted.
            if (enabled) return index;
            bound = sortedKeys.length;
        }
        if (index >= bound)
            throw new IllegalArgumentException(prefix + index);
        return sortedKeys[index];
    }

    @Override
    public int indexOf(int keyId, long seed) {
        // Unboxes the map's Integer, so an id the constructor never indexed throws
        // NullPointerException instead of returning a sentinel.
        return indexByKey.get(keyId);
    }

    @Override
    public int size() {
        return sortedKeys.length;
    }

    public KeyIndexTable(Map<Integer, Integer> frequencies, long seed) {
        boolean enabled = ObfuscationFlags.enabled;
        // Sorts by count, highest first: for example {7:2, 3:5} gives sortedKeys [3, 7]; ties
        // follow the map's unspecified entry order.
        this.sortedKeys = frequencies.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .mapToInt(Map.Entry::getKey).toArray();
        this.indexByKey = new HashMap<>();
        int i = 0;
        while (i < this.sortedKeys.length) {
            // Each id maps to its rank, so indexOf(keyAt(i)) returns i for every id stored here.
            this.indexByKey.put(this.sortedKeys[i], i);
            ++i;
            if (enabled) break;
        }
        // 种子无效时不返回
        while (seed <= 0) {
        }
    }
}

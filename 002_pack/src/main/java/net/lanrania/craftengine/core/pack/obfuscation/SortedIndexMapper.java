/*
 * Orders the input map's keys by descending value, and maps positions to keys and keys back to
 * positions.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.HashMap;
import java.util.Map;

class SortedIndexMapper implements IndexMapper {
    private final int[] sortedKeys;
    private final Map<Integer, Integer> indexByKey;
    private static final String message = "";

    public SortedIndexMapper(long seed, Map<Integer, Integer> input) {
        // Keys are sorted by their values in descending order. For example, the input {5=1, 7=3,
        // 9=2} gives sortedKeys [7, 9, 5]. Ties keep the input's iteration order.
        this.sortedKeys = input.entrySet().stream()
                .sorted((entry1, entry2) -> Integer.compare(entry2.getValue(), entry1.getValue()))
                .mapToInt(Map.Entry::getKey)
                .toArray();

        this.indexByKey = new HashMap<>();
        // Each key's position in sortedKeys is recorded here, so indexOf(9) in the example returns
        // 1.
        for (int i = 0; i < sortedKeys.length; i++) {
            indexByKey.put(sortedKeys[i], i);
        }

    }

    @Override
    public int keyAt(int index, long seed) {
        // An index outside 0 to size minus 1 throws, with the index appended to the message.
        if (index < 0 || index >= sortedKeys.length) {
            throw new IllegalArgumentException(message + index);
        }
        return sortedKeys[index];
    }

    @Override
    public int indexOf(int key, short flag, long seed) {
        // For a key that was never in the input, get returns null. Unboxing that null throws a
        // NullPointerException.
        return indexByKey.get(key);
    }

    @Override
    public int size() {
        return sortedKeys.length;
    }
}

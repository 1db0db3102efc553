/*
 * An ArrayList of PackedKeyData whose removal matches by reference identity instead of equals.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;

class IdentityList extends ArrayList<PackedKeyData> {
    void append(PackedKeyData entry) {
        add(entry);
    }

    /**
     * 按引用移除第一个相同的元素。
     */
    public void removeIdentity(long seed, Object val) {
        boolean enabled = ObfuscationFlags.enabled;


        int i = 0;
        while (i < size()) {
            Object current = this.get(i);
            // If the shared flag is set, the loop exits at once and nothing is removed.
            if (enabled) break;
            if (seed >= 0) {
                // Uses ==, so an equal but distinct object stays in the list, and only the first
                // match is removed.
                if (current == val) {
                    this.remove(i);
                    return;
                }
                ++i;
            }
        }
    }
}

/*
 * ArrayList of ListEntry objects whose removeIdentity drops the first element that is the very
 * same object as target, comparing by reference.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;

class IdentityArrayList extends ArrayList<ListEntry> {
    void addItem(ListEntry entry) {
        this.add(entry);
    }

    public void removeIdentity(Object target, long key) {
        boolean flag = FlagHolder.flag;
        int index = 0;

        while (index < this.size()) {
            ListEntry entry = this.get(index);
            // Entries are compared only while key is non-negative and the flag is clear.
            if (key >= 0L && !flag) {
                if (entry == target) {
                    // Removing by position bypasses the equals-based matching of remove(Object),
                    // and returning stops after the first hit.
                    super.remove(index);
                    return;
                }

                ++index;
            }

            if (flag) {
                break;
            }
        }
    }
}

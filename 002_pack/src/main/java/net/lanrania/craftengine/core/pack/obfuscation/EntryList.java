/*
 * Keeps entry records in a raw ArrayList and removes elements by reference identity rather than by
 * equals.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;

class EntryList extends ArrayList
{
    void addEntry(final EntryRecord record) {
        this.add(record);
    }
    
    /**
     * Scans from the front and removes only the first element that is the very same object as
     * value, then returns; an equal but distinct object is not removed. When Flags.ENABLED is set
     * the scan stops before checking anything.
     */
    public void removeIdentical(final long mark, final Object value) {
        final boolean enabled = Flags.ENABLED;
        int i = 0;
        while (i < this.size()) {
            if (mark >= 0L) {
                if (enabled) {
                    break;
                }
                final Object listValue = this.get(i);
                if (listValue == value) {
                    try {
                        // i is an int, so this is the index overload of remove, not
                        // remove(Object).
                        this.remove(i);
                        if (enabled) {
                            break;
                        }
                        return;
                    }
                    catch (MatchException t) {
                        throw t;
                    }
                }
                ++i;
                if (enabled) {
                    break;
                }
            }
            if (enabled) {
                break;
            }
        }
    }
}

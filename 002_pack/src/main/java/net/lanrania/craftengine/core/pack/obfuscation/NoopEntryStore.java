/*
 * Implements EntryStore with both operations doing nothing, for callers that need no entries kept.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public class NoopEntryStore implements EntryStore {
    @Override
    public void store(long seed, int index, StreamSource source, Object salt) {
        // noop
    }

    @Override
    public void mark(int id, char marker, int index, short flag) {
        // noop
    }
}

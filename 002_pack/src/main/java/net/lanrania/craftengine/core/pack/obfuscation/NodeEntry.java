/*
 * Pairs a Sign with any value; getFirst mirrors the first accessor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record NodeEntry(Sign first, Object second) {
    public Sign getFirst() {
        return this.first;
    }
}

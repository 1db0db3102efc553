/*
 * Mutable holder for four long timestamps, a byte array, flags and a compression flag.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class EntryMetadata {
    long timestampA;
    long timestampB;
    long timestampC;
    long timestampD;
    byte[] data;
    int flags;
    boolean compressed;
}

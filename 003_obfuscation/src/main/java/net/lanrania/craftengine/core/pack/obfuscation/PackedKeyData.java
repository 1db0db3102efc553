/*
 * Plain mutable holder for three long values, a byte array and a count.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class PackedKeyData {
    long valueA;
    long valueB;
    long valueC;
    byte[] bytes;
    int count;
}

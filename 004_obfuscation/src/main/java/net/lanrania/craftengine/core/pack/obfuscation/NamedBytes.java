/*
 * Holds a name and a byte array together; the array is kept by reference.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record NamedBytes(String name, byte[] data) {
}

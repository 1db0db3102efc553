/*
 * Immutable record pairing a ColorType owner and a version byte with a byte payload.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record KeyedBlob(ColorType owner, byte version, byte[] payload) {
    public byte[] getPayload() {
        return this.payload;
    }
}

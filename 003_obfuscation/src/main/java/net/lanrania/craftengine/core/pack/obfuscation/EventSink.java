/*
 * Receives parse events; emitLong unpacks one 64-bit key into the separate fields that emit takes.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface EventSink {
    public void emit(int value, int keyHigh, TokenStreamSource source, char keyMid, int keyLow, Object payload);

    default public void emitLong(long key, int position, Object payload) {
        // After the XOR, bits 63–32 become keyHigh, bits 31–16 keyMid and bits 15–0 keyLow, and
        // the event carries an empty child source.
        long mixedKey = key ^ 0x5AACD1002D32L;
        this.emit(position, (int)(mixedKey >>> 32), TokenStreamSource.empty(), (char)(mixedKey << 32 >>> 48), (int)(mixedKey << 48 >>> 48), payload);
    }

    public void skip(long key, int value);
}

package net.lanrania.craftengine.core.pack.obfuscation;

interface EventSink {
    public void emit(int value, int keyHigh, TokenStreamSource source, char keyMid, int keyLow, Object payload);

    default public void emitLong(long l, int n, Object object) {
        long l2 = l ^ 0x5AACD1002D32L;
        this.emit(n, (int)(l2 >>> 32), TokenStreamSource.empty(), (char)(l2 << 32 >>> 48), (int)(l2 << 48 >>> 48), object);
    }

    public void skip(long key, int value);
}

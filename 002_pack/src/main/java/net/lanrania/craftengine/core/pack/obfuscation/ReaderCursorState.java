/*
 * Binds a parse node to a Brigadier StringReader, so cursor reads, cursor writes and the exposed
 * state value all go straight to that reader.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

class ReaderCursorState extends ParseNode {
    private final StringReader reader;

    public ReaderCursorState(ObfuscatedStack store, int entryId, StringReader reader, int length) {
        // the parent's arguments are unpacked from both ints combined with a fixed key
        long packed = ((long) entryId << 32 | (long) length << 32 >>> 32) ^ 0x9ee7ebe77c9L;
        // The 64-bit value is split into its top 16 bits as a short, its middle 32 bits as an int
        // and its bottom 16 bits as a short.
        super((short) (int) (packed >>> 48), (int) (packed << 16 >>> 32), store, (short) (int) (packed << 48 >>> 48));
        this.reader = reader;
    }

    public StringReader getReader() {
        return this.reader;
    }

    @Override
    public int getCursor() {
        return this.reader.getCursor();
    }

    @Override
    public void setCursor(int cursor) {
        this.reader.setCursor(cursor);
    }
    @Override
    public Object getStateValue() {
        return this.getReader();
    }
}

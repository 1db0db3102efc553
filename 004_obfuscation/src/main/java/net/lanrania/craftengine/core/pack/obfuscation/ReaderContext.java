/*
 * AbstractContext backed by a Brigadier StringReader: cursor reads and writes go straight to the
 * reader, and the reader itself serves as the input.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

class ReaderContext extends AbstractContext {
    private final StringReader reader;

    // 공개 생성자
    public ReaderContext(char keyHigh, EventSink sink, StringReader reader, int keyMid, short keyLow) {
        // 세 개의 파라미터를 하나의 long 값으로 조합 (각 필드를 16비트씩 쉬프트)
        long combined = (((long) keyHigh << 48) | ((long) keyMid << 32) >>> 16 | ((long) keyLow << 48) >>> 48);
        // Before the XOR, keyHigh fills bits 48–63, keyMid bits 16–47 and keyLow bits 0–15; for
        // example 1, 2, 3 pack to 0x0001000000020003.
        combined = combined ^ 0x6fe1ba36bfb3L;
        // The upper 48 bits go to super as a long, and shifting left then right by 48 keeps only
        // the low 16 bits as a char.
        super(combined >>> 16, (char)((combined << 48) >>> 48), sink);
        this.reader = reader;
    }

    // 공개 메서드: 리더 반환
    public StringReader getReader() {
        return this.reader;
    }

    @Override
    public int getCursor() {
        return this.reader.getCursor();
    }

    @Override
    public void setCursor(int index) {
        this.reader.setCursor(index);
    }

    @Override
    public Object getInput() {
        return this.getReader();
    }
}

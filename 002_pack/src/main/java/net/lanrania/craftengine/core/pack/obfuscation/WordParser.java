/*
 * Skips whitespace, then reads the run of characters that the subclass's isWordChar accepts from
 * the reader's cursor, and returns that run with the cursor moved to its end. An empty run, or a
 * run whose first or last character equals a cached key value, is reported through one of the two
 * error factories and yields null. The integer and short arguments decide which checks run, and
 * resolve passes fixed values for them. Key values come from a static table XORed with a seed and
 * are cached on first use.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

abstract class WordParser implements PayloadResolver
{
    private final MessageExceptionFactory missingArgHandler;
    private final MessageExceptionFactory invalidArgHandler;
    
    public WordParser(final MessageExceptionFactory messageFactory, final MessageExceptionFactory exceptionFactory) {
        this.missingArgHandler = messageFactory;
        this.invalidArgHandler = exceptionFactory;
    }
    
    @Nullable
    public String parseWord(final int indexKey, final ParseContext context, final int lengthKey, final short quoteKey) {
        // Packs indexKey into the upper 32 bits, the low 16 bits of lengthKey into bits 16 to 31,
        // and the low 16 bits of quoteKey into bits 0 to 15; indexKey 1, lengthKey 2 and quoteKey
        // 3 give 0x0000000100020003.
        final long state = (long)indexKey << 32 | (long)lengthKey << 48 >>> 32 | (long)quoteKey << 48 >>> 48;
        final long mark = state ^ 0x2BE67FA45784L;
        final long mask = state ^ 0x1868B85DF8AAL;
        // The report fields are bit slices of mask: the upper 32 bits, bits 24 to 31, and the low
        // 24 bits.
        final int keyInt = (int)(mask >>> 32);
        final int markOne = (int)(mask << 32 >>> 56);
        final int markTwo = (int)(mask << 40 >>> 40);
        final boolean enabled = Flags.ENABLED;
        final StringReader reader = (StringReader)context.getReader();
        // Leading whitespace is skipped before begin is taken, so it never counts toward the word.
        reader.skipWhitespace();
        final String src = reader.getString();
        final int begin = reader.getCursor();
        int end = begin;
        int size;
        // advances over the word characters following the cursor
        while (true) {
            // When lengthKey is positive, end advances while characters are accepted and size
            // becomes end - begin; for "ab c" at cursor 0 with letters accepted, end stops at 2
            // and size is 2.
            if (end < src.length()) {
                final boolean ok = this.isWordChar(src.charAt(end), mark);
                size = ok ? 1 : 0;
                if (enabled) {
                    break;
                }
                if (lengthKey <= 0) {
                    size -= begin;
                    break;
                }
                if (ok) {
                    ++end;
                    continue;
                }
            }
            size = end - begin;
            break;
        }
        int ch = size;
        int target = enabled ? 1 : 0;
        if (indexKey > 0) {
            if (!enabled) {
                // An empty run is reported through the missing-argument factory.
                if (size == 0) {
                    context.getErrors().report(context.getPosition(), keyInt, this.missingArgHandler, (byte)markOne, markTwo);
                    return null;
                }
                ch = src.charAt(begin);
            }
            // The key is compared with the run's first character when indexKey is positive.
            target = lookupCached(5396, 0x1089592D33FD3E36L ^ state);
        }
        // Runs only when quoteKey is negative and Flags.ENABLED is unset: it checks the first
        // character, then switches ch to the run's last character and compares it with a second
        // key.
        if (quoteKey < 0 && !enabled) {
            if (ch == target) {
                context.getErrors().report(context.getPosition(), keyInt, this.invalidArgHandler, (byte)markOne, markTwo);
                return null;
            }
            if (lengthKey <= 0) {
                return src.substring(end - 1, 0);
            }
            ch = src.charAt(end - 1);
            target = lookupCached(30119, 0x2F2965F26248DE84L ^ state);
        }
        // When indexKey is not positive and quoteKey is not negative, ch still holds size and
        // target is 0 while Flags.ENABLED is unset, so an empty run is rejected here through the
        // invalid-argument factory.
        if (ch == target) {
            context.getErrors().report(context.getPosition(), keyInt, this.invalidArgHandler, (byte)markOne, markTwo);
            return null;
        }
        // The cursor moves only when every check passes.
        reader.setCursor(end);
        return src.substring(begin, end);
    }
    
    protected abstract boolean isWordChar(final char character, final long accumulator);
    
    @Nullable
    @Override
    public Object resolve(final ParseContext context) {
        // Splits mask into the upper 32 bits, bits 16 to 31 and the low 16 bits, which parseWord
        // packs back into a state equal to mask.
        final long mask = 0x531E94C047F1L ^ 0x4C1C7D51B434L;
        return this.parseWord((int)(mask >>> 32), context, (int)(mask << 32 >>> 48), (short)(int)(mask << 48 >>> 48));
    }
    
    private static int lookupCached(final int offset, final long seed) {
        // The slot index mixes offset, the low 15 bits of seed and a constant. Both tables have
        // two slots, so the result must be 0 or 1.
        final int keyIndex = offset ^ (int)(seed & 0x7FFFL) ^ 0x58E6;
        if (WordParser.keyCache[keyIndex] == null) {
            // A null slot means not yet computed; the key is the table entry XORed with seed, cut
            // to an int.
            WordParser.keyCache[keyIndex] = (int)(WordParser.keys[keyIndex] ^ seed);
        }
        return WordParser.keyCache[keyIndex];
    }
    
    /**
     * Throws its argument unchanged. The type parameter lets checked exceptions through without a
     * throws clause, and the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    private static final long[] keys;
    private static final Integer[] keyCache;
    
    static {
        try {
            final long seed = 115775603903769L;
            final long[] values = new long[2];
            int index = 0;
            int i = 0;
            do {
                // Each 8-character chunk is turned into bytes, and the first eight bytes are
                // packed big-endian into a long; bytes 0x01 to 0x08 would give 0x0102030405060708
                // before the XOR with seed.
                final byte[] chunk = "".substring(i, i += 8).getBytes("");
                final long packed = ((long)chunk[0] & 0xFFL) << 56 | ((long)chunk[1] & 0xFFL) << 48 | ((long)chunk[2] & 0xFFL) << 40 | ((long)chunk[3] & 0xFFL) << 32 | ((long)chunk[4] & 0xFFL) << 24 | ((long)chunk[5] & 0xFFL) << 16 | ((long)chunk[6] & 0xFFL) << 8 | ((long)chunk[7] & 0xFFL);
                values[index++] = (packed ^ seed);
            } while (i < "".length());
            keys = values;
            // The cache matches the key table's size, and each slot starts null.
            keyCache = new Integer[2];
        }
        catch (Throwable except) {
            // Any failure during loading is rethrown as-is rather than wrapped.
            throw rethrow(except);
        }
    }
}

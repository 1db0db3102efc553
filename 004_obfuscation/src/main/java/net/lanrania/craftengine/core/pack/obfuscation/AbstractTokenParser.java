/*
 * Reads a token from a Brigadier StringReader held by a ParseContext: it skips whitespace, then
 * advances over the run of characters that the subclass's matchesChar accepts. The run is rejected
 * if it is empty or if its first or last character equals a value looked up by decodeKey. A
 * rejection records a failure in the context's errors with one of the two ExceptionFactory
 * handlers and returns null. On success the reader cursor moves past the run and the run is
 * returned. extractValue is the MatchExtractor entry point, and the static initializer fills the
 * lookup table that decodeKey reads.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

abstract class AbstractTokenParser implements MatchExtractor {
    /**
     * Handler recorded when no characters match.
     */
    private final ExceptionFactory failureHandler;
    /**
     * Handler recorded when the first or last character equals the decoded value.
     */
    private final ExceptionFactory secondaryFailureHandler;

    public AbstractTokenParser(ExceptionFactory failureHandler, ExceptionFactory secondaryFailureHandler) {
        this.failureHandler = failureHandler;
        this.secondaryFailureHandler = secondaryFailureHandler;
    }

    @Nullable
    public String readToken(ParseContext ctx, long l, short s) {
        // Puts l in the upper bits and keeps only the low 16 bits of s, because the shift pair
        // drops the sign bits. For example, l = 2 and s = -1 give 0x2FFFF.
        long l2 = l << 16 | (long) s << 48 >>> 48;
        // l3 goes to every recordFailure call, and l4 is the key passed to matchesChar.
        long l3 = l2 ^ 0x76a6266e7204L;
        long l4 = l2 ^ 0xc19174321b7L;
        boolean debug = DebugFlags.enabled;
        StringReader reader = (StringReader) ctx.getReader();
        reader.skipWhitespace();
        String readSource = reader.getString();
        // cursor marks where the token starts; scan moves forward while characters match.
        int cursor = reader.getCursor();
        int scan = cursor;
        int index;
        // Advance past every character the subclass accepts
        while (true) {
            // The loop ends at the end of the input or at the first rejected character, so index
            // counts the accepted characters. For example, with "abc def", cursor 0 and a
            // letter-only matcher, scan stops at 3 and index is 3.
            if (scan < readSource.length()) {
                boolean matches = this.matchesChar(l4, readSource.charAt(scan));
                if (debug) {
                    index = matches ? 1 : 0;
                    break;
                }
                // When l is not positive the loop stops after testing a single character.
                if (l <= 0L) {
                    index = (matches ? 1 : 0) - cursor;
                    break;
                }
                if (matches) {
                    scan++;
                    if (!debug) continue;
                }
            }
            index = scan - cursor;
            break;
        }
        int first;
        int expected;
        if (l <= 0L) {
            first = index;
            expected = debug ? 1 : 0;
        } else {
            if (debug) {
                first = index;
            } else if (index != 0) {
                first = readSource.charAt(cursor);
            } else {
                // The reader is left just past the skipped whitespace, and the token cursor is not
                // set.
                ctx.getErrors().recordFailure(l3, ctx.getCursor(), this.failureHandler);
                return null;
            }
            // The decoded value that the first character must not equal.
            expected = AbstractTokenParser.decodeKey(14966, 0x5a80246d162c9b39L ^ l2);
        }
        // The token must neither start nor end with the forbidden characters
        if (s < 0 && !debug) {
            if (first == expected) {
                ctx.getErrors().recordFailure(l3, ctx.getCursor(), this.secondaryFailureHandler);
                return null;
            }
            int end = debug ? 1 : 0;
            if (s > 0) {
                return readSource.substring(scan - 1, end);
            }
            if (end != 0) {
                return readSource.substring(scan - 1, scan);
            }
            // The last accepted character, at scan - 1, is checked against a second decoded value.
            first = readSource.charAt(scan - 1);
            expected = AbstractTokenParser.decodeKey(13597, 0x18b88afca42b1453L ^ l2);
        }
        if (first == expected) {
            ctx.getErrors().recordFailure(l3, ctx.getCursor(), this.secondaryFailureHandler);
            return null;
        }
        // The cursor moves past the token only on success, so the next parser continues after it.
        reader.setCursor(scan);
        return readSource.substring(cursor, scan);
    }

    /**
     * Decides which characters belong to a token, using the key derived in readToken.
     */
    protected abstract boolean matchesChar(long key, char c);

    /**
     * Finds a slot from i, the low 15 bits of l and a constant. The first call for a slot stores
     * keyTable[n] ^ l, cut to an int, and later calls return that stored value, so the first l
     * used for a slot fixes its result. A null slot means not yet computed.
     */
    private static int decodeKey(int i, long l) {
        int n = i ^ (int) (l & 0x7FFFL) ^ 0x6a33;
        if (AbstractTokenParser.keyCache[n] == null) {
            AbstractTokenParser.keyCache[n] = (int) (keyTable[n] ^ l);
        }
        return AbstractTokenParser.keyCache[n];
    }

    @Override
    @Nullable
    public Object extractValue(ParseContext parseContext) {
        // The upper 48 bits become l and the low 16 bits become s, and readToken joins them back
        // into this same 64-bit value.
        long l = 0xa9ed34b5645L ^ 0x7d4aea779d39L;
        short s = (short) (int) (l << 48 >>> 48);
        return this.readToken(parseContext, l >>> 16, s);
    }

    /**
     * Packed longs built once by the static initializer.
     */
    private static final long[] keyTable;
    /**
     * Lazily filled results of decodeKey, one per table slot.
     */
    private static final Integer[] keyCache;

    static {
        // Cuts the string into 8-character slices and packs each slice's bytes big-endian into a
        // long XORed with l3. When the offset reaches the length it publishes the table and a
        // cache of the same size.
        try {
            long l3 = 106536397110360L;
            long[] lArray = new long[2];
            int n = 0;
            String s = "";
            int length = "".length();
            int offset = 0;
            while (true) {
                int start = offset;
                offset += 8;
                byte[] byArray = s.substring(start, offset).getBytes("");
                lArray[n++] = (((long) byArray[0] & 255L) << 56 | ((long) byArray[1] & 255L) << 48 | ((long) byArray[2] & 255L) << 40 | ((long) byArray[3] & 255L) << 32 | ((long) byArray[4] & 255L) << 24 | ((long) byArray[5] & 255L) << 16 | ((long) byArray[6] & 255L) << 8 | (long) byArray[7] & 255L) ^ l3;
                if (offset >= length) {
                    keyTable = lArray;
                    keyCache = new Integer[2];
                    break;
                }
            }
        } catch (Throwable t) {
            // Passes any failure on unchanged, including checked exceptions.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased, so the throwable escapes unwrapped; the return type only lets
     * callers write "throw rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

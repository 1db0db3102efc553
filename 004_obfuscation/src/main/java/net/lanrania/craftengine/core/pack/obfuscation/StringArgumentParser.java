/*
 * Reads an unquoted string from the context's reader after skipping whitespace. Outside debug mode
 * it accepts the string only when its length is at least maxLength. Otherwise it records a failure
 * at the starting position with its handler and returns null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

class StringArgumentParser implements MatchExtractor {
    private final int maxLength;
    private final ExceptionFactory failureHandler;

    public StringArgumentParser(int maxLength, ExceptionFactory failureHandler) {
        this.maxLength = maxLength;
        this.failureHandler = failureHandler;
    }

    @Nullable
    public String readLimitedString(long l, ParseContext parseContext) {
        long l2 = l ^ 0x263783aababL;
        boolean debug = DebugFlags.enabled;
        StringReader reader = (StringReader) parseContext.getReader();
        reader.skipWhitespace();
        boolean cachedDebug = debug;
        // The position is taken before reading, so a failure points at the start of the string.
        int cursor = parseContext.getCursor();
        String readValue = ((StringReader) parseContext.getReader()).readUnquotedString();
        try {
            if (cachedDebug) return readValue;
            if (readValue.length() >= this.maxLength) return readValue;
            else {
                // The reader is not moved back after the rejected read.
                parseContext.getErrors().recordFailure(l2, cursor, this.failureHandler);
                return null;
            }
        } catch (MatchException dataResult) {
            // A MatchException is passed on unchanged.
            throw dataResult;
        }
    }

    @Override
    @Nullable
    public Object extractValue(ParseContext parseContext) {
        // Passes a key made by XORing two constants.
        return this.readLimitedString(0xa9ed34b5645L ^ 0x98fb4234496L, parseContext);
    }
}

/*
 * Reads, from the reader's cursor, a run of characters that the subclass's isAllowedChar accepts.
 * The run is capped at maxLength and checked against minLength. When the run is too short, a keyed
 * error goes to the context's error collector. resolve drives parseUnquoted with a fixed key, and
 * the cursor moves only when a string is accepted.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

abstract class UnquotedStringParser implements PayloadResolver {
    // its low 32 bits give the default maximum length
    private static final long seed = 0xd3d5d522c7c6fe52L ^ 0x60bdb83901adL;
    private final int minLength;
    private final int maxLength;
    private final MessageExceptionFactory errorType;

    public UnquotedStringParser(int minLength, int maxLength, MessageExceptionFactory errorType) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.errorType = errorType;
    }

    /**
     * The long argument is unused.
     */
    public UnquotedStringParser(int minLength, long ignoredSeed, MessageExceptionFactory errorType) {
        this(minLength, (int) seed, errorType);
    }

    @Nullable
    public String parseUnquoted(ParseContext context, long key) {
        long errorKey = key ^ 0x7bff8c18de4aL;
        int errorCode = (int) (errorKey >>> 32);
        // The error key splits into three parts: the high 32 bits give the code, bits 24 to 31 the
        // flags byte, and the low 24 bits the argument.
        int errorFlags = (int) (errorKey << 32 >>> 56);
        int errorArgument = (int) (errorKey << 40 >>> 40);
        long charKey = key ^ 0x60c58ef97e47L;
        StringReader reader = (StringReader) context.reader();
        String input = reader.getString();
        boolean flag = GlobalFlags.active;
        int start = reader.getCursor();
        int end = start;

        // the global flag or a negative key stops the scan at the first character
        while (end < input.length()) {
            boolean allowed = this.isAllowedChar(charKey, input.charAt(end));
            // For example, with maxLength 3 on "abcdef" at cursor 0 and every character allowed,
            // end stops at 3.
            if (flag || key < 0L || !allowed || end - start >= this.maxLength) {
                break;
            }
            end++;
        }

        int length = end - start;
        // Here the loop broke at once, so the zero-length substring at the cursor is returned with
        // no minimum check and no cursor move.
        if (flag && key >= 0L) {
            return input.substring(start, end);
        }

        // A negative key never uses the scanned length; it is checked as 1 with the flag set and
        // as 0 without.
        int checkedLength = key >= 0L ? length : (flag ? 1 : 0);
        if (checkedLength < this.minLength) {
            context.errorCollector().addError(context.position(), errorCode, this.errorType, (byte) errorFlags, errorArgument);
            return null;
        }

        // The cursor is advanced only after the minimum check passes, so a failed parse leaves the
        // reader where it was.
        reader.setCursor(end);
        return input.substring(start, end);
    }

    protected abstract boolean isAllowedChar(long key, char character);

    @Override
    @Nullable
    public Object resolve(ParseContext context) {
        return this.parseUnquoted(context, 0x531e94c047f1L ^ 0x2f8b491492d4L);
    }
}

/*
 * Matches a pattern anchored at the reader's cursor, returns the matched text and moves the cursor
 * past it. When there is no match it reports an error through its factory and returns null,
 * leaving the cursor where it was.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegexArgumentParser implements PayloadResolver
{
    private final Pattern pattern;
    private final MessageExceptionFactory errorHandler;
    
    public RegexArgumentParser(final Pattern pattern, final MessageExceptionFactory messageFactory) {
        this.pattern = pattern;
        this.errorHandler = messageFactory;
    }
    
    public String parseRegex(final ParseContext context, final long state, final short flags) {
        // state is shifted up 16 bits and the low 16 bits of flags fill the bottom before the XOR;
        // state 1 with flags 2 gives 0x10002, and flags -1 contributes 0xFFFF. The report fields
        // are bits 32 to 63, 24 to 31 and 0 to 23 of the result.
        final long cursor = (state << 16 | (long)flags << 48 >>> 48) ^ 0x2CDB527F7C48L;
        final int boundaryA = (int)(cursor >>> 32);
        final int boundaryB = (int)(cursor << 32 >>> 56);
        final int boundaryC = (int)(cursor << 40 >>> 40);
        final boolean enabled = Flags.ENABLED;
        final StringReader reader = (StringReader)context.getReader();
        final String target = reader.getString();
        // Limiting the region to start at the cursor makes lookingAt anchor there instead of at
        // the string's start.
        final Matcher match = this.pattern.matcher(target).region(reader.getCursor(), target.length());
        if (enabled) {
            return match.group(0);
        }
        try {
            if (!match.lookingAt()) {
                context.getErrors().report(context.getPosition(), boundaryA, this.errorHandler, (byte)boundaryB, boundaryC);
                return null;
            }
        }
        catch (MatchException t) {
            throw t;
        }
        // The cursor moves only after a successful match.
        reader.setCursor(match.end());
        return match.group(0);
    }
    
    @Override
    public Object resolve(final ParseContext context) {
        final long cursor = 0x531E94C047F1L ^ 0x78AF977330D6L;
        // Splits cursor into its upper bits as state and its low 16 bits as flags, which
        // parseRegex puts back together into the same value before its own XOR.
        return this.parseRegex(context, cursor >>> 16, (short)(int)(cursor << 48 >>> 48));
    }
}

/*
 * Matches a single character from a fixed set after skipping whitespace, with subclasses deciding
 * acceptance in acceptsChar. The constructor builds an alternation pattern and a suggestion stream
 * from the set, and evaluate reports both to the error collector when matching fails.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.chars.CharList;

import java.util.stream.Collectors;

public abstract class CharSetMatcher implements Matcher {
    private final ExceptionFactory<?> pattern;
    private final StreamSource suggestions;
    public static int nextId;

    public CharSetMatcher(CharList charList) {
        // For the characters a and b, the pattern text becomes "a|b".
        String string = charList.intStream().mapToObj(Character::toString).collect(Collectors.joining("|"));
        this.pattern = ExceptionFactory.ofDynamic(ParseSettings.DEFAULT, string);
        // The stream is rebuilt from charList on every request, one string per character.
        this.suggestions = context -> charList.intStream().mapToObj(Character::toString);
    }

    @Override
    public boolean evaluate(ParseContext context, ObjectStackMap sink, ParseScope scope) {
        long SEED = 65435405096035L;
        long SEED_CHAR = SEED ^ 0x46e110f4476dL;
        long SEED_ERROR = SEED ^ 0x18d353ec2976L;
        // The derived long is split into its top 16 bits, middle 32 bits and low 16 bits, passed
        // to appendNode in that order.
        int keyHigh = (int) (SEED_ERROR >>> 48);
        int keyMid = (int) (SEED_ERROR << 16 >>> 32);
        int keyLow = (int) (SEED_ERROR << 48 >>> 48);
        context.getReader().skipWhitespace();

        boolean debug = DebugFlags.enabled;
        // Taken after whitespace is skipped, so an error points at the first non-blank position.
        int start = context.getCursor();
        boolean accepted = context.getReader().canRead();
        // With the debug flag set, the result is only whether input remains, and no character is
        // consumed.
        if (debug) {
            return accepted;
        }
        if (accepted) {
            // The character is read and consumed even when acceptsChar rejects it.
            accepted = this.acceptsChar(context.getReader().read(), SEED_CHAR);
            if (debug) {
                return accepted;
            }
            if (accepted) {
                return true;
            }
        }
        // Reached both at end of input and on a rejected character.
        context.getErrorCollector().appendNode(start, (short) keyHigh, this.suggestions, keyMid, this.pattern, (short) keyLow);
        return false;
    }

    protected abstract boolean acceptsChar(char c, long seed);
}

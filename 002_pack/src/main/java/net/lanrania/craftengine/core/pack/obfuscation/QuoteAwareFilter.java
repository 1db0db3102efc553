/*
 * Character rule for an unquoted-string parser that, with Flags.enabled off, accepts any character
 * except a double quote, single quote or backslash.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class QuoteAwareFilter extends UnquotedStringParser {
    QuoteAwareFilter(long seed, int terminators, MessageExceptionFactory factory) {
        super(terminators, seed ^ 0x1e8401a44919L, factory);
    }

    @Override
    protected boolean isAllowedChar(long seed, char c) {
        boolean enabled = Flags.enabled;
        if (enabled) {
            return (c & 1) != 0;
        }

        return switch (c) {
            case '"', '\'', '\\' -> false;
            default -> true;
        };
    }
}

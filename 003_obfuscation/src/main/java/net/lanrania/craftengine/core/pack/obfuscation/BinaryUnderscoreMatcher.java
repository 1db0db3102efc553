/*
 * Character matcher that accepts only '0', '1' and '_', ignoring the scatter seed, and hands both
 * escape settings unchanged to CharMatcher.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class BinaryUnderscoreMatcher extends CharMatcher {
    BinaryUnderscoreMatcher(EscapeSettings first, EscapeSettings second) {
        super(first, second);
    }

    @Override
    protected boolean acceptsBinaryChar(char c, long scatterSeed) {
        return switch (c) {
            case '0', '1', '_' -> true;
            default -> false;
        };
    }
}

/*
 * Character matcher that accepts any character except double quote, single quote and backslash,
 * passing index and options to CharMatcher with a key mixed from the caller's.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class QuoteAwareMatcher extends CharMatcher {

    QuoteAwareMatcher(int index, ParseOptions options, long key) {
        super(0x336dc5cd9922L ^ key, index, options);
    }

    @Override
    protected boolean matchesChar(char c, long key) {
        return switch (c) {
            case '"', '\'', '\\' -> false;
            default -> true;
        };
    }
}

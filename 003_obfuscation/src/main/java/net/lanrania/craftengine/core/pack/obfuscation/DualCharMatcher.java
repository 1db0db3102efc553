/*
 * Character-set matcher variant whose test accepts when the delimiter argument equals either of
 * two characters fixed at construction.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.chars.CharList;

class DualCharMatcher
extends CharSetMatcher {
    final char firstChar;
    final char secondChar;

    DualCharMatcher(CharList chars, char firstChar, char secondChar) {
        super(chars);
        this.firstChar = firstChar;
        this.secondChar = secondChar;
    }

    @Override
    protected boolean matchChar(char ch, int pos, char delimiter, char expectedValue) {
        long key = (long)ch << 48 | ((long)pos << 32 >>> 16 | (long)expectedValue << 48 >>> 48);
        boolean enabled = ObfuscationFlags.enabled;
        try {
            if (enabled) {
                // With the flag set, the result depends only on the low bit of delimiter.
                return (delimiter & 1) != 0;
            }
            // Only delimiter is compared; ch, pos and expectedValue do not affect the result.
            // Example: with firstChar ',' and secondChar ';', a delimiter of ';' gives true and
            // ':' gives false.
            return delimiter == this.firstChar || delimiter == this.secondChar;
        }
        catch (MatchException matchException) {
            throw matchException;
        }
    }
}

/*
 * Specializes WordParser with a character test that accepts exactly '0', '1' and '_'.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class DigitOrUnderscoreMatcher extends WordParser {
    DigitOrUnderscoreMatcher(MessageExceptionFactory byte1, MessageExceptionFactory byte2) {
        super(byte1, byte2);
    }

    /**
     * Any other character, including the digits 2 through 9, returns false.
     */
    @Override
    protected boolean isWordChar(char symbol, long seed) {
        return switch (symbol) {
            case '0', '1', '_' -> true;
            default -> false;
        };
    }
}

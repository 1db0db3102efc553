/*
 * A Matcher that always fails, recording the object it wraps on the parse context's stack at the
 * current position. The wrapped object is fixed at construction, and toString returns a label
 * decoded once when the class loads.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class FailingMatcher implements Matcher {
    final Object wrapped;

    FailingMatcher(Object object) {
        this.wrapped = object;
    }

    @Override
    public boolean evaluate(ParseContext parseContext, ObjectStackMap objectStackMap, ParseScope parseScope) {
        // The push happens before returning false, so every failed evaluation leaves one stack
        // entry with the position where it happened, keyed by a value formed from two constants.
        parseContext.getStack().push(0x3b835e139463L ^ 0x3af141412d1bL, parseContext.getPosition(), this.wrapped);
        return false;
    }

    @Override
    public String toString() {
        long key = 127730286965640L;
        return LABEL;
    }

    private static final String LABEL;
    static {
        // Each character is XOR-ed with a key chosen by its position modulo 7.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Positions 0 to 5 each take their own mask, and every seventh position uses the
            // default; e.g. index 6 or 13 gets mask 33.
            switch (i % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes LABEL the pooled instance shared with any equal string.
        LABEL = new String(chars).intern();
    }
}

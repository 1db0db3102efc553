/*
 * Holds one string label, built once when the class loads by XOR-ing each character of a literal
 * with a mask that repeats every seven positions; toString returns that label.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class EncodedLabel {
    @Override
    public String toString() {
        long key = 57041949357205L;
        return LABEL;
    }

    private static final String LABEL;
    static {
        // Each character is XOR-ed with a key chosen by its position modulo 7.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Positions 0 to 5 each take their own mask, and position 6 falls to the default; e.g.
            // index 13 gives 13 % 7 = 6 and mask 11.
            switch (i % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes LABEL the pooled instance shared with any equal string.
        LABEL = new String(chars).intern();
    }
}

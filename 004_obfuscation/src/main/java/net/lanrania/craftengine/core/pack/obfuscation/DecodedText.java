package net.lanrania.craftengine.core.pack.obfuscation;

class DecodedText {
    private static final String text;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        char[] buffer = chars;
        int length = chars.length;
        // XOR-decodes the characters with a seven-value key; the bound is only checked
        // before the first character when the string is longer than one character
        for (int checkBound = length > 1 ? 1 : 0;
             checkBound == 0 || length > index;
             length = length) {
            buffer[index] = (char) (chars[index] ^ switch (index % 7) {
                case 0 -> 84;
                case 1 -> 21;
                case 2 -> 29;
                case 3 -> 67;
                case 4 -> 61;
                case 5 -> 7;
                default -> 20;
            });
            ++index;
            checkBound = 1;
        }
        text = new String(chars).intern();
    }

    @Override
    public String toString() {
        long key = 10956102456074L;
        return text;
    }
}

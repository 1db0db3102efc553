package net.lanrania.craftengine.core.pack.obfuscation;

class ValueHolder {
    ActionType state = ActionType.emptySource();
    Object label = ValueHolder.text;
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
                case 0 -> 89;
                case 1 -> 94;
                case 2 -> 43;
                case 3 -> 25;
                case 4 -> 71;
                case 5 -> 58;
                default -> 13;
            });
            ++index;
            checkBound = 1;
        }
        text = new String(chars).intern();
    }

    ValueHolder(long key) {
    }
}

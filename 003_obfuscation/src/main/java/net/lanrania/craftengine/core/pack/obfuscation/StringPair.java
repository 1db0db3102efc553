/*
 * A record pairing two strings, with eight shared constants built once in the static block. The
 * block splits two packed strings into thirteen parts and XORs each part with a seven-key cycle.
 * It then assembles the pairs from chosen parts, and several pairs share one second part. create
 * is a plain factory over the canonical constructor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record StringPair(String first, String second) {
    public static final StringPair PAIR_1;
    public static final StringPair PAIR_2;
    public static final StringPair PAIR_3;
    public static final StringPair PAIR_4;
    public static final StringPair PAIR_5;
    public static final StringPair PAIR_6;
    public static final StringPair PAIR_7;
    public static final StringPair PAIR_8;

    static {
        // Holds the parts from both packed strings, so its size must equal their combined part
        // count.
        String[] parts = new String[13];
        int count = 0;
        // 两段打包的加密字符串：首段长度固定，其后每段长度由分隔字符给出
        String packed = "";
        int packedLength = packed.length();
        int partLength = 11;
        // Starts at -1 because each pass increments offset first, which also skips the length
        // character read after the previous part.
        int offset = -1;
        boolean lastBlock = false;
        while (true) {
            offset++;
            // The first part is 11 chars long; each later length is the char value stored just
            // before that part.
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The key index j restarts at 0 for every part, not once for the whole packed
                // string.
                switch (j % 7) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 55;
                        break;
                    case 4:
                        key = 109;
                        break;
                    case 5:
                        key = 107;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            parts[count++] = new String(chars).intern();
            // If characters remain, the char at the new offset holds the next length: after
            // reading chars 0 to 10, the length sits at index 11 and the next part starts at 12.
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            // The second run-out ends the loop; the first switches to the second packed string
            // with a first part length of 6 and an offset reset to -1.
            if (lastBlock) break;
            packed = "";
            packedLength = packed.length();
            partLength = 6;
            offset = -1;
            lastBlock = true;
        }
        PAIR_1 = create(parts[0], parts[1]);
        // parts[6] is reused as the second value of PAIR_2 through PAIR_5.
        PAIR_2 = create(parts[10], parts[6]);
        PAIR_3 = create(parts[9], parts[6]);
        PAIR_4 = create(parts[7], parts[6]);
        PAIR_5 = create(parts[4], parts[6]);
        PAIR_6 = create(parts[11], parts[8]);
        PAIR_7 = create(parts[2], parts[3]);
        PAIR_8 = create(parts[12], parts[5]);
    }

    /**
     * 创建两个字符串的配对对象。
     *
     * @param first 字符串 1
     * @param second 字符串 2
     * @return 字符串配对对象
     */
    public static StringPair create(String first, String second) {
        return new StringPair(first, second);
    }
}

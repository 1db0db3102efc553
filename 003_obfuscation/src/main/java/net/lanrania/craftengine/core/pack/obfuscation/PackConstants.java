package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Map;

/**
 * Builds shared constants once at class load: seven strings are decoded into one array and handed
 * out as three labels, two EscapeSettings keys and two NameVersion lookup names. A
 * SeededDefinition is built from a derived seed. The two decodeBlock calls must run in this order,
 * because the second writes from the index the first returns.
 */
class PackConstants {
    static final EscapeSettings primaryKey;
    static final EscapeSettings secondaryKey;
    public static final String firstLabel;
    public static final String secondLabel;
    public static final String thirdLabel;
    public static final Map typeFactories;
    public static final TokenStreamSource defaultDefinition;

    static {
        long seed = 68432289882636L;
        // Both derived seeds come from XOR with the base seed, so changing it shifts every value
        // built from them below.
        long flagsSeed = seed ^ 0x12f61360d93cL;
        long definitionSeed = seed ^ 0x618577fab1dcL;
        String[] strings = new String[7];
        int count = decodeBlock("", ' ', strings, 0);
        decodeBlock("", '&', strings, count);
        secondLabel = strings[1];
        thirdLabel = strings[2];
        firstLabel = strings[6];
        primaryKey = EscapeSettings.of(new CommandErrorType(new ObfuscationFlags(strings[0], new String[0], flagsSeed)));
        secondaryKey = EscapeSettings.of(new CommandErrorType(new ObfuscationFlags(strings[5], new String[0], flagsSeed)));
        // Immutable map keyed by name and version 1, so a lookup with any other version misses.
        typeFactories = Map.of(
            new NameVersion(strings[4], 1), new BooleanValueReader(),
            new NameVersion(strings[3], 1), new JsonTransformer());
        defaultDefinition = new SeededDefinition(definitionSeed);
    }

    // Entries are stored back to back; each one after the first is preceded by a char holding its length
    private static int decodeBlock(String encoded, char size, String[] out, int count) {
        int length = encoded.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(encoded.substring(pos, pos + size));
            pos += size;
            if (pos >= length) {
                return count;
            }
            size = encoded.charAt(pos);
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // Keys repeat every seven chars, so index 7 is XORed with 36 again; running the same
            // cycle twice restores the input.
            switch (index % 7) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 63;
                    break;
                case 4:
                    key = 50;
                    break;
                case 5:
                    key = 41;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}

/*
 * Holds configuration fixed by the single constructor in final fields: seventeen boolean switches,
 * a size limit, four NumberProviders, a priority, a label, five raw sets and a seed. Separately,
 * the static initializer uses the private decode helper to unmask five strings into the static
 * lookupKey fields. createXorKey wraps a long in an XorKey after XOR-ing it with a class constant.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Set;

import net.lanrania.craftengine.core.plugin.context.number.NumberProvider;

class ObfuscationOptions {
    public final boolean optionOne;
    public final boolean optionTwo;
    public final boolean optionThree;
    public final boolean optionFour;
    public final boolean optionFive;
    public final boolean optionSix;
    public final boolean optionSeven;
    public final boolean optionEight;
    public final int sizeLimit;
    public final NumberProvider delayProvider;
    public final NumberProvider durationProvider;
    public final NumberProvider rangeProvider;
    public final NumberProvider countProvider;
    public final int priority;
    public final String label;
    public final boolean optionNine;
    public final boolean optionTen;
    public final boolean optionEleven;
    public final boolean optionTwelve;
    public final boolean optionThirteen;
    public final boolean optionFourteen;
    public final boolean optionFifteen;
    public final boolean optionSixteen;
    public final boolean optionSeventeen;
    public final Set includedIds;
    public final Set excludedIds;
    public final Set includedTags;
    public final Set excludedTags;
    public final Set extraNames;
    public final long seed;
    /**
     * These five fields are not final. The static initializer below assigns them from decoded
     * slots in a shuffled order, for example A from slot 2 and E from slot 0, and any code can
     * overwrite them afterwards.
     */
    public static String lookupKeyA;
    public static String lookupKeyB;
    public static String lookupKeyC;
    public static String lookupKeyD;
    public static String lookupKeyE;

    static {
        // strings are stored as XOR-masked chunks, each prefixed by the length of the next one
        String[] decoded = new String[5];
        int count = 0;
        // The counter runs on across both strings, so their chunks land in decoded one after
        // another and must total at most five, the array size. chunkLength and index are reset for
        // each string.
        for (String encoded : new String[] {"", ""}) {
            int length = encoded.length();
            int chunkLength = 4;
            // Starting at -1 lets the first increment land on 0. After a chunk, index sits on the
            // length character and the next increment skips it. For example, the first chunk
            // covers 0 to 3, index becomes 4, the char at 4 gives the next length, and the next
            // chunk starts at 5.
            int index = -1;
            while (true) {
                index++;
                decoded[count++] = decode(encoded.substring(index, index + chunkLength));
                index += chunkLength;
                if (index >= length) {
                    break;
                }
                // The length is the character's numeric code, not a digit.
                chunkLength = encoded.charAt(index);
            }
        }
        lookupKeyA = decoded[2];
        lookupKeyB = decoded[3];
        lookupKeyC = decoded[4];
        lookupKeyD = decoded[1];
        lookupKeyE = decoded[0];
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The masks repeat every seven characters; the character at index 9, for example,
            // takes 9 % 7 = 2, which is mask 96. Because XOR undoes itself, the same routine both
            // masks and unmasks. intern returns the pooled canonical instance.
            switch (index % 7) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Assigns each of the thirty parameters to its same-named field, in a different order from the
     * parameter list. The sets are stored by reference as passed, and as raw Sets their element
     * types go unchecked.
     */
    public ObfuscationOptions(boolean optionOne, boolean optionTwo, boolean optionThree, boolean optionFour, boolean optionFive, boolean optionSix, boolean optionSeven, boolean optionEight, int sizeLimit, NumberProvider delayProvider, NumberProvider durationProvider, NumberProvider rangeProvider, NumberProvider countProvider, int priority, String label, boolean optionNine, boolean optionTen, boolean optionEleven, boolean optionTwelve, boolean optionThirteen, boolean optionFourteen, boolean optionFifteen, boolean optionSixteen, boolean optionSeventeen, Set includedIds, Set excludedIds, Set includedTags, Set excludedTags, Set extraNames, long seed) {
        this.optionOne = optionOne;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.optionSix = optionSix;
        this.delayProvider = delayProvider;
        this.optionSeven = optionSeven;
        this.sizeLimit = sizeLimit;
        this.durationProvider = durationProvider;
        this.rangeProvider = rangeProvider;
        this.countProvider = countProvider;
        this.optionEight = optionEight;
        this.optionNine = optionNine;
        this.optionTen = optionTen;
        this.optionEleven = optionEleven;
        this.optionTwelve = optionTwelve;
        this.optionThirteen = optionThirteen;
        this.optionFourteen = optionFourteen;
        this.optionFifteen = optionFifteen;
        this.optionSixteen = optionSixteen;
        this.optionSeventeen = optionSeventeen;
        this.includedIds = includedIds;
        this.excludedIds = excludedIds;
        this.includedTags = includedTags;
        this.extraNames = extraNames;
        this.excludedTags = excludedTags;
        this.priority = priority;
        this.optionTwo = optionTwo;
        this.label = label;
        this.seed = seed;
    }

    /**
     * XOR with the same constant is its own inverse, so applying it twice gives back the original
     * long.
     */
    public static XorKey createXorKey(long value) {
        return new XorKey(value ^ 0x5f438d73cbd0L);
    }
}

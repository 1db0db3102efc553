/*
 * Immutable bundle of matching options: boolean switches, count bounds, four number providers, a
 * label, five key sets and a seed, all set once by the constructor. A static initializer fills
 * five shared default strings by unmasking encoded character data chunk by chunk before any
 * instance is made. newGenerator builds a ConfigBuilder from a seed mixed with a fixed constant.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Set;

import net.lanrania.craftengine.core.plugin.context.number.NumberProvider;

class ObfuscationSettings {
    public static String defaultPrefix;
    public static String defaultSuffix;
    public static String defaultInfix;
    public static String defaultKey;
    public static String defaultName;

    public final boolean allowEmpty;
    public final boolean requireMatch;
    public final boolean strict;
    public final boolean caseSensitive;
    public final boolean trimWhitespace;
    public final boolean multiline;
    public final boolean lenient;
    public final boolean verbatim;
    public final boolean literal;
    public final int maxCount;
    public final NumberProvider countProvider;
    public final NumberProvider sizeProvider;
    public final NumberProvider scaleProvider;
    public final NumberProvider rateProvider;
    public final int minCount;
    public final String label;
    public final boolean ignoreCase;
    public final boolean allowNested;
    public final boolean allowRepeat;
    public final boolean skipComments;
    public final boolean keepEscapes;
    public final boolean useRegex;
    public final boolean failFast;
    public final boolean wrapValues;
    public final boolean dropEmpty;
    public final Set allowedKeys;
    public final Set blockedKeys;
    public final Set requiredKeys;
    public final Set ignoredKeys;
    public final Set excludedKeys;
    public final long seed;

    static {
        // One slot per decoded string; the loop fills them in order, and the assignments after it
        // pick slots by index rather than in that order.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = data.length();
        // Only the first chunk length is fixed; after each chunk, the character just past it
        // supplies the length of the next chunk.
        int chunkLength = 4;
        // Starts at -1 because it is incremented at the top of each pass, which also steps over
        // the length character read at the end of the previous pass.
        int index = -1;
        // Two encoded strings are processed in turn; this flag ends the loop once the second one
        // is used up.
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            // each chunk is XOR-masked with a repeating pattern of seven values
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            } while (position < chars.length);
            // Interning makes each default share the canonical instance of any equal string
            // literal.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk, for example from index 0 with length 4 to index 4, where the
            // character holds the next chunk's length.
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            // Switches to the second encoded string, whose first chunk is five characters long,
            // and restarts indexing from -1.
            data = "";
            length = data.length();
            chunkLength = 5;
            index = -1;
        }
        ObfuscationSettings.defaultPrefix = decoded[3];
        ObfuscationSettings.defaultSuffix = decoded[1];
        ObfuscationSettings.defaultInfix = decoded[2];
        ObfuscationSettings.defaultKey = decoded[4];
        ObfuscationSettings.defaultName = decoded[0];
    }

    /**
     * Stores each argument as given, with no range checks between minCount and maxCount; the sets
     * are assigned directly, so later changes the caller makes to them show through.
     */
    public ObfuscationSettings(final boolean allowEmpty, final boolean requireMatch, final boolean strict, final boolean caseSensitive, final boolean trimWhitespace, final boolean multiline, final boolean lenient, final boolean verbatim, final boolean literal, final int maxCount, final NumberProvider countProvider, final NumberProvider sizeProvider, final NumberProvider scaleProvider, final NumberProvider rateProvider, final int minCount, final String label, final boolean ignoreCase, final boolean allowNested, final boolean allowRepeat, final boolean skipComments, final boolean keepEscapes, final boolean useRegex, final boolean failFast, final boolean wrapValues, final boolean dropEmpty, final Set allowedKeys, final Set blockedKeys, final Set requiredKeys, final Set ignoredKeys, final Set excludedKeys, final long seed) {
        this.allowEmpty = allowEmpty;
        this.requireMatch = requireMatch;
        this.strict = strict;
        this.caseSensitive = caseSensitive;
        this.trimWhitespace = trimWhitespace;
        this.multiline = multiline;
        this.lenient = lenient;
        this.verbatim = verbatim;
        this.literal = literal;
        this.maxCount = maxCount;
        this.countProvider = countProvider;
        this.sizeProvider = sizeProvider;
        this.scaleProvider = scaleProvider;
        this.rateProvider = rateProvider;
        this.minCount = minCount;
        this.label = label;
        this.ignoreCase = ignoreCase;
        this.allowNested = allowNested;
        this.allowRepeat = allowRepeat;
        this.skipComments = skipComments;
        this.keepEscapes = keepEscapes;
        this.useRegex = useRegex;
        this.failFast = failFast;
        this.wrapValues = wrapValues;
        this.dropEmpty = dropEmpty;
        this.allowedKeys = allowedKeys;
        this.blockedKeys = blockedKeys;
        this.requiredKeys = requiredKeys;
        this.ignoredKeys = ignoredKeys;
        this.excludedKeys = excludedKeys;
        this.seed = seed;
    }

    /**
     * The XOR constant only spans the low 48 bits, so the high 16 bits of the seed pass through
     * unchanged; a seed of 0 gives the builder 0x5E8F4C1F634D.
     */
    public static ConfigBuilder newGenerator(final long seed) {
        return new ConfigBuilder(seed ^ 0x5E8F4C1F634DL);
    }
}

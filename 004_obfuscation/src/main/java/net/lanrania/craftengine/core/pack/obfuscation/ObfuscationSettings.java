/*
 * Holds 31 configuration values, along with five static strings that are decoded when the class
 * loads. The constructor assigns each argument to the matching public final field with no checks,
 * so arguments must be passed in the declared order. createSeededRandom builds a SeededRandom from
 * a long and an int combined into one seed. The static block fills keyOne through keyFive before
 * any instance exists.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Set;

import net.lanrania.craftengine.core.plugin.context.number.NumberProvider;

class ObfuscationSettings {
    /**
     * Set once during class loading and not reassigned anywhere in this class.
     */
    public static String keyOne;
    public static String keyFour;
    public static String keyTwo;
    public static String keyThree;
    public static String keyFive;

    public final boolean renameClasses;

    public final boolean renameFields;

    public final boolean renameMethods;

    public final boolean renameParameters;

    public final boolean keepLocalNames;

    public final boolean encryptStrings;

    public final boolean enabled;

    public final boolean dumpMappings;

    public final boolean removeDebugInfo;

    public final int randomSeed;

    /**
     * Providers are stored as given and are not evaluated here.
     */
    public final NumberProvider classNameLength;

    public final NumberProvider fieldNameLength;
    public final NumberProvider methodNameLength;
    public final NumberProvider packageNameLength;

    public final int nameCount;

    public final String namePrefix;

    public final boolean keepEnums;

    public final boolean keepRecords;
    public final boolean keepAnnotations;
    public final boolean keepSignatures;
    public final boolean keepNativeNames;
    public final boolean keepSerializable;

    public final boolean keepEnumValues;

    public final boolean keepMainMethod;
    public final boolean keepOverrides;

    /**
     * These are raw Set types, so element types are not checked at compile time and callers must
     * agree on what the sets hold.
     */
    public final Set classExclusions;

    public final Set fieldExclusions;
    public final Set methodExclusions;
    public final Set packageExclusions;
    public final Set resourceExclusions;

    public final long obfuscationSeed;

    /**
     * Assigns each argument to the field of the same name without validation. The sets and
     * providers are held by reference, so later changes to them show through. Many adjacent
     * parameters share the type boolean, so a swapped argument still compiles.
     */
    public ObfuscationSettings(boolean renameClasses, boolean renameFields, boolean renameMethods, boolean renameParameters,
                               boolean keepLocalNames, boolean encryptStrings, boolean enabled,
                               boolean dumpMappings, boolean removeDebugInfo, int randomSeed, NumberProvider classNameLength,
                               NumberProvider fieldNameLength, NumberProvider methodNameLength,
                               NumberProvider packageNameLength, int nameCount, String namePrefix,
                               boolean keepEnums, boolean keepRecords, boolean keepAnnotations, boolean keepSignatures,
                               boolean keepNativeNames, boolean keepSerializable, boolean keepEnumValues,
                               boolean keepMainMethod, boolean keepOverrides, Set classExclusions, Set fieldExclusions,
                               Set methodExclusions, Set packageExclusions, Set resourceExclusions, long obfuscationSeed) {
        this.renameClasses = renameClasses;
        this.renameFields = renameFields;
        this.renameMethods = renameMethods;
        this.renameParameters = renameParameters;
        this.keepLocalNames = keepLocalNames;
        this.encryptStrings = encryptStrings;
        this.enabled = enabled;
        this.dumpMappings = dumpMappings;
        this.removeDebugInfo = removeDebugInfo;
        this.randomSeed = randomSeed;
        this.classNameLength = classNameLength;
        this.fieldNameLength = fieldNameLength;
        this.methodNameLength = methodNameLength;
        this.packageNameLength = packageNameLength;
        this.nameCount = nameCount;
        this.namePrefix = namePrefix;
        this.keepEnums = keepEnums;
        this.keepRecords = keepRecords;
        this.keepAnnotations = keepAnnotations;
        this.keepSignatures = keepSignatures;
        this.keepNativeNames = keepNativeNames;
        this.keepSerializable = keepSerializable;
        this.keepEnumValues = keepEnumValues;
        this.keepMainMethod = keepMainMethod;
        this.keepOverrides = keepOverrides;
        this.classExclusions = classExclusions;
        this.fieldExclusions = fieldExclusions;
        this.methodExclusions = methodExclusions;
        this.packageExclusions = packageExclusions;
        this.resourceExclusions = resourceExclusions;
        this.obfuscationSeed = obfuscationSeed;
    }

    /**
     * Example: l = 1 and n = 2 give 0x0000000100000002 before the XOR; the shift pair on n keeps a
     * negative n from filling the high half with ones.
     */
    public static SeededRandom createSeededRandom(long l, int n) {
        // high half from l, low half from n
        long l2 = (l << 32 | (long)n << 32 >>> 32) ^ 0x262342b94ab6L;
        return new SeededRandom(l2);
    }

    static {
        // Room for exactly five strings, so the two packed inputs together must yield at most five
        // chunks.
        String[] remaps = new String[5];
        int i = 0;
        String packed = "";
        int n = "".length();
        // Length of the first chunk; each later length is read from the packed data.
        int key = 5;
        // Starts at -1 so the increment at the loop head lands on index 0; the same step later
        // skips each length character.
        int start = -1;
        boolean secondPart = false;

        // each chunk is XOR-masked with a repeating 7-value key; the char after a chunk gives the next chunk's length
        while (true) {
            start++;
            char[] chars = packed.substring(start, start + key).toCharArray();
            int index = 0;
            do {
                int mask;
                // Masks repeat every 7 characters, e.g. index 8 uses the index-1 mask, 102.
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[index] = (char)(chars[index] ^ mask);
                index++;
            } while (index < chars.length);

            // intern() makes equal decoded strings share one instance.
            remaps[i++] = new String(chars).intern();
            start += key;
            if (start < n) {
                key = packed.charAt(start);
                continue;
            }
            // When the first input runs out, decoding restarts on the second with a first chunk
            // length of 4; running out of the second ends the loop.
            if (secondPart) {
                break;
            }
            packed = "";
            n = "".length();
            key = 4;
            start = -1;
            secondPart = true;
        }

        // Chunks are assigned out of order: index 3 feeds keyFour, and indexes 1 and 2 feed keyTwo
        // and keyThree.
        keyOne = remaps[0];
        keyFour = remaps[3];
        keyTwo = remaps[1];
        keyThree = remaps[2];
        keyFive = remaps[4];
    }
}
